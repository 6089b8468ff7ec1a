// Stand-in for Paper's block data (not the real server): a material, and for crops an age.
package standin;

import org.bukkit.Material;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;

public class StandInBlockData implements BlockData {

    /** The crops of the stand-in, with their ripe age, the item they grow from and their yield. */
    public enum Crop {
        WHEAT(Material.WHEAT, 7, Material.WHEAT_SEEDS, Material.WHEAT),
        CARROTS(Material.CARROTS, 7, Material.CARROT, Material.CARROT),
        POTATOES(Material.POTATOES, 7, Material.POTATO, Material.POTATO),
        BEETROOTS(Material.BEETROOTS, 3, Material.BEETROOT_SEEDS, Material.BEETROOT),
        NETHER_WART(Material.NETHER_WART, 3, Material.NETHER_WART, Material.NETHER_WART);

        private final Material block;
        private final int maxAge;
        private final Material seed;
        private final Material yield;

        Crop(Material block, int maxAge, Material seed, Material yield) {
            this.block = block;
            this.maxAge = maxAge;
            this.seed = seed;
            this.yield = yield;
        }

        public int maxAge() {
            return maxAge;
        }

        public Material seed() {
            return seed;
        }

        public Material yield() {
            return yield;
        }

        public static Crop of(Material block) {
            for (Crop crop : values()) {
                if (crop.block == block) {
                    return crop;
                }
            }
            return null;
        }
    }

    private final Material material;

    StandInBlockData(Material material) {
        this.material = material;
    }

    public static BlockData of(Material material, int age) {
        Crop crop = Crop.of(material);
        // The age is kept as given, even below zero or past the maximum; Paper's setAge throws
        // outside that range.
        return crop == null ? new StandInBlockData(material) : new Aged(material, age, crop.maxAge());
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public BlockData clone() {
        return of(material, this instanceof Aged aged ? aged.age : 0);
    }

    private static final class Aged extends StandInBlockData implements Ageable {

        private final int age;
        private final int maximumAge;

        private Aged(Material material, int age, int maximumAge) {
            super(material);
            this.age = age;
            this.maximumAge = maximumAge;
        }

        @Override
        public int getAge() {
            return age;
        }

        @Override
        public int getMaximumAge() {
            return maximumAge;
        }
    }
}
