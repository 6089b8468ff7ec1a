// Stand-in for the VContainer plug-in's API (not the real plug-in): a storage block is one player's,
// or shared.
package hu.vzone.vcontainer.api;

public enum StorageBlockType {
    PERSONAL,
    SHARED
}
