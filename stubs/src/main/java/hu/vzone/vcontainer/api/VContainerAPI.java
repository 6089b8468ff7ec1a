// Stand-in for the VContainer plug-in's API (not the real plug-in): personal storage blocks and the
// items given to their owners; standin.VContainerStandIn provides it.
package hu.vzone.vcontainer.api;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public interface VContainerAPI {

    void addItem(UUID ownerId, ItemStack item);

    boolean isStorageBlock(Block block);

    Optional<StorageBlockInfo> getStorageBlock(Block block);
}
