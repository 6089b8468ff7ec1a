// Stand-in for the VContainer plug-in's API (not the real plug-in): what a storage block is and whose.
package hu.vzone.vcontainer.api;

import java.util.UUID;

public record StorageBlockInfo(StorageBlockType type, UUID ownerId) {
}
