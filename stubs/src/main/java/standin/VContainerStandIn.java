// Stand-in for the VContainer plug-in (not the real plug-in): storage blocks kept by position with
// their owner, and the items given to each owner. Enabled as "VContainer", it offers VContainerAPI.
package standin;

import hu.vzone.vcontainer.api.StorageBlockInfo;
import hu.vzone.vcontainer.api.StorageBlockType;
import hu.vzone.vcontainer.api.VContainerAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class VContainerStandIn extends JavaPlugin implements VContainerAPI {

    private final Map<Block, StorageBlockInfo> storageBlocks = new HashMap<>();
    private final Map<UUID, List<ItemStack>> items = new HashMap<>();

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(VContainerAPI.class, this, this, ServicePriority.Normal);
    }

    public void placeStorageBlock(Block block, StorageBlockType type, UUID owner) {
        storageBlocks.put(block, new StorageBlockInfo(type, owner));
    }

    /** What the owner was given, in order. */
    public List<ItemStack> getItems(UUID owner) {
        return items.getOrDefault(owner, List.of());
    }

    @Override
    public void addItem(UUID ownerId, ItemStack item) {
        items.computeIfAbsent(ownerId, owner -> new ArrayList<>()).add(item.clone());
    }

    @Override
    public boolean isStorageBlock(Block block) {
        return storageBlocks.containsKey(block);
    }

    @Override
    public Optional<StorageBlockInfo> getStorageBlock(Block block) {
        return Optional.ofNullable(storageBlocks.get(block));
    }
}
