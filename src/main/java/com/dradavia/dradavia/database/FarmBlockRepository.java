/*
 * Stores farm blocks in one table keyed by world UUID and block coordinates, named by the
 * configured prefix plus "farms". initializeSchema() creates the table and adds later columns, and
 * must run before loading or saving. loadAll() rebuilds FarmBlockData for each row whose world is
 * loaded; upsertAll() and deleteAll() write batches in one transaction per call, using SQL picked
 * from the backend DatabaseManager reports. Collections are kept as semicolon-separated text:
 * trusted players as UUIDs, seeds as MATERIAL=amount pairs, and linked storages in LocationUtil's
 * format.
 */
package com.dradavia.dradavia.database;

import com.dradavia.dradavia.DradaViaPlugin;
import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.models.FarmType;
import com.dradavia.dradavia.util.LocationUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public final class FarmBlockRepository {

    private final DradaViaPlugin plugin;

    private final DatabaseManager databaseManager;

    /**
     * With the default prefix this is "dradavia_farms"; it is concatenated straight into every
     * statement, so the prefix must form a valid table name.
     */
    private final String tableName;

    public FarmBlockRepository(DradaViaPlugin plugin, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
        String prefix = plugin.getDatabaseConfig().getString("Connection Settings.Prefix", "dradavia_");
        this.tableName = prefix + "farms";
    }

    public void initializeSchema() {
        // The composite primary key on world and block position allows at most one farm per block,
        // which both upsert dialects rely on to find the existing row.
        String sql = """
                CREATE TABLE IF NOT EXISTS %s (
                    world_uuid VARCHAR(36) NOT NULL,
                    x INT NOT NULL,
                    y INT NOT NULL,
                    z INT NOT NULL,
                    owner_uuid VARCHAR(36) NOT NULL,
                    area_level INT NOT NULL DEFAULT 0,
                    speed_level INT NOT NULL DEFAULT 0,
                    bonemeal_level INT NOT NULL DEFAULT 0,
                    fuel_seconds BIGINT NOT NULL,
                    farm_type VARCHAR(32) NOT NULL,
                    use_vcontainer_output BOOLEAN NOT NULL DEFAULT FALSE,
                    vcontainer_owner_uuid VARCHAR(36) NULL,
                    seed_storage TEXT NOT NULL,
                    linked_storages TEXT NOT NULL,
                    trusted_players TEXT NOT NULL,
                    PRIMARY KEY (world_uuid, x, y, z)
                )
                """.formatted(tableName);

        try (Connection connection = databaseManager.getConnection();
                Statement statement = connection.createStatement()) {
            statement.executeUpdate(sql);
            // Each ALTER is a no-op on a table that already has the column, and adds it with its
            // default to tables created before the column existed, so older rows gain level 0,
            // output off, no container owner and empty seed storage.
            statement.executeUpdate("ALTER TABLE " + tableName + " ADD COLUMN IF NOT EXISTS area_level INT NOT NULL DEFAULT 0");
            statement.executeUpdate("ALTER TABLE " + tableName + " ADD COLUMN IF NOT EXISTS speed_level INT NOT NULL DEFAULT 0");
            statement.executeUpdate("ALTER TABLE " + tableName + " ADD COLUMN IF NOT EXISTS bonemeal_level INT NOT NULL DEFAULT 0");
            statement.executeUpdate("ALTER TABLE " + tableName + " ADD COLUMN IF NOT EXISTS use_vcontainer_output BOOLEAN NOT NULL DEFAULT FALSE");
            statement.executeUpdate("ALTER TABLE " + tableName + " ADD COLUMN IF NOT EXISTS vcontainer_owner_uuid VARCHAR(36)");
            statement.executeUpdate("ALTER TABLE " + tableName + " ADD COLUMN IF NOT EXISTS seed_storage TEXT NOT NULL DEFAULT ''");
        } catch (SQLException exception) {
            // SQL failures become unchecked so callers need no throws clause.
            throw new IllegalStateException("Unable to initialize schema", exception);
        }
    }

    public Collection<FarmBlockData> loadAll() {
        List<FarmBlockData> farms = new ArrayList<>();
        String sql = "SELECT * FROM " + tableName;

        try (Connection connection = databaseManager.getConnection();
                PreparedStatement statement = connection.prepareStatement(sql);
                ResultSet resultSet = statement.executeQuery()) {
            // Rows in worlds that are not loaded are skipped, not deleted, so they stay in the
            // table and load again once the world exists.
            while (resultSet.next()) {
                // A malformed world_uuid or owner_uuid, or an unknown farm_type name in
                // FarmType.valueOf, throws IllegalArgumentException, which is not caught here and
                // leaves loadAll() without returning any farms.
                UUID worldUuid = UUID.fromString(resultSet.getString("world_uuid"));
                World world = Bukkit.getWorld(worldUuid);
                if (world == null) {
                    plugin.getLogger().warning("Skipping farm in unavailable world " + resultSet.getString("world_uuid"));
                    continue;
                }

                // Coordinates are whole block positions, so the Location sits on the block's
                // corner.
                Location location = new Location(world, resultSet.getInt("x"), resultSet.getInt("y"), resultSet.getInt("z"));

                String vContainerOwnerRaw = resultSet.getString("vcontainer_owner_uuid");
                UUID vContainerOwner = null;
                // A null, blank or unparseable stored owner all end up as null.
                if (vContainerOwnerRaw != null && !vContainerOwnerRaw.isBlank()) {
                    try {
                        vContainerOwner = UUID.fromString(vContainerOwnerRaw);
                    } catch (IllegalArgumentException ignored) {
                        // Ignore invalid UUID from database
                    }
                }

                boolean useVContainerOutput = resultSet.getBoolean("use_vcontainer_output");
                // The container owner falls back to the farm owner when none is stored but output
                // is enabled, so a row with use_vcontainer_output TRUE and a NULL
                // vcontainer_owner_uuid loads with its own owner_uuid as container owner.
                FarmBlockData data = new FarmBlockData(
                        location,
                        UUID.fromString(resultSet.getString("owner_uuid")),
                        FarmType.valueOf(resultSet.getString("farm_type")),
                        resultSet.getInt("area_level"),
                        resultSet.getInt("speed_level"),
                        resultSet.getInt("bonemeal_level"),
                        resultSet.getLong("fuel_seconds"),
                        useVContainerOutput,
                        vContainerOwner != null ? vContainerOwner : (useVContainerOutput ? UUID.fromString(resultSet.getString("owner_uuid")) : null),
                        LocationUtil.deserializeLocations(resultSet.getString("linked_storages")),
                        deserializeUuids(resultSet.getString("trusted_players")),
                        deserializeSeedStorage(resultSet.getString("seed_storage"))
                );
                farms.add(data);
            }
        } catch (SQLException exception) {
            throw new IllegalStateException("Unable to load farm blocks", exception);
        }
        return farms;
    }

    public void upsert(FarmBlockData data) {
        // Wraps the single farm so it shares the batch and transaction path.
        upsertAll(List.of(data));
    }

    public void upsertAll(Collection<FarmBlockData> farms) {
        // An empty collection returns before any connection is borrowed.
        if (farms.isEmpty()) {
            return;
        }
        // Both statements insert a new row or overwrite every non-key column of the row at the
        // same world and block; MySQL and MariaDB detect the clash with ON DUPLICATE KEY, H2 with
        // MERGE on the key columns. Parameters 1 to 15 follow the same column order in both.
        String sql = switch (databaseManager.getDatabaseType()) {
            case MYSQL, MARIADB -> """
                    INSERT INTO %s
                    (world_uuid, x, y, z, owner_uuid, area_level, speed_level, bonemeal_level, fuel_seconds, farm_type, use_vcontainer_output, vcontainer_owner_uuid, seed_storage, linked_storages, trusted_players)
                    VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
                    ON DUPLICATE KEY UPDATE
                    owner_uuid = VALUES(owner_uuid),
                    area_level = VALUES(area_level),
                    speed_level = VALUES(speed_level),
                    bonemeal_level = VALUES(bonemeal_level),
                    fuel_seconds = VALUES(fuel_seconds),
                    farm_type = VALUES(farm_type),
                    use_vcontainer_output = VALUES(use_vcontainer_output),
                    vcontainer_owner_uuid = VALUES(vcontainer_owner_uuid),
                    seed_storage = VALUES(seed_storage),
                    linked_storages = VALUES(linked_storages),
                    trusted_players = VALUES(trusted_players)
                    """.formatted(tableName);
            case H2 -> """
                    MERGE INTO %s (world_uuid, x, y, z, owner_uuid, area_level, speed_level, bonemeal_level, fuel_seconds, farm_type, use_vcontainer_output, vcontainer_owner_uuid, seed_storage, linked_storages, trusted_players)
                    KEY(world_uuid, x, y, z)
                    VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
                    """.formatted(tableName);
        };

        try (Connection connection = databaseManager.getConnection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            // Auto-commit is off so the whole batch becomes visible in one commit after
            // executeBatch.
            connection.setAutoCommit(false);
            for (FarmBlockData data : farms) {
                // The farm's location must have a world; positions are floored by getBlockX/Y/Z,
                // so x = 10.7 stores 10 and x = -0.5 stores -1.
                statement.setString(1, data.getLocation().getWorld().getUID().toString());
                statement.setInt(2, data.getLocation().getBlockX());
                statement.setInt(3, data.getLocation().getBlockY());
                statement.setInt(4, data.getLocation().getBlockZ());
                statement.setString(5, data.getOwner().toString());
                statement.setInt(6, data.getAreaUpgradeLevel());
                statement.setInt(7, data.getSpeedUpgradeLevel());
                statement.setInt(8, data.getBonemealUpgradeLevel());
                statement.setLong(9, data.getFuelSeconds());
                statement.setString(10, data.getFarmType().name());
                statement.setBoolean(11, data.isUsingVContainerOutput());
                // A missing container owner is written as SQL NULL, which loadAll() reads back as
                // null or as the farm owner.
                statement.setString(12, data.getVContainerOutputOwner() != null ? data.getVContainerOutputOwner().toString() : null);
                // Maps and sets are flattened to text by the helpers below and restored by their
                // deserialize counterparts in loadAll().
                statement.setString(13, serializeSeedStorage(data.getSeedStorage()));
                statement.setString(14, LocationUtil.serializeLocations(data.getLinkedStorages()));
                statement.setString(15, serializeUuids(data.getTrustedPlayers()));
                statement.addBatch();
            }
            statement.executeBatch();
            // Commits only after every row ran; an exception before this skips the commit and is
            // rethrown as IllegalStateException.
            connection.commit();
        } catch (SQLException exception) {
            exception.printStackTrace();
            throw new IllegalStateException("Unable to save farm block", exception);
        }
    }

    public void delete(FarmBlockData data) {
        // Wraps the single farm so it uses the batched delete.
        deleteAll(List.of(data));
    }

    public void deleteAll(Collection<FarmBlockData> farms) {
        if (farms.isEmpty()) {
            return;
        }
        // Matches the full primary key, so each farm removes at most one row, and a farm with no
        // stored row deletes nothing.
        String sql = "DELETE FROM " + tableName + " WHERE world_uuid = ? AND x = ? AND y = ? AND z = ?";
        try (Connection connection = databaseManager.getConnection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            // The deletes for all farms in the call are committed together at the end.
            connection.setAutoCommit(false);
            for (FarmBlockData data : farms) {
                // Rows are matched by the same floored block coordinates that upsertAll() stored,
                // so the same location maps to the same row.
                statement.setString(1, data.getLocation().getWorld().getUID().toString());
                statement.setInt(2, data.getLocation().getBlockX());
                statement.setInt(3, data.getLocation().getBlockY());
                statement.setInt(4, data.getLocation().getBlockZ());
                statement.addBatch();
            }
            statement.executeBatch();
            connection.commit();
        } catch (SQLException exception) {
            exception.printStackTrace();
            throw new IllegalStateException("Unable to delete farm block", exception);
        }
    }

    private String serializeUuids(Set<UUID> values) {
        // Joins UUIDs with ";" in the set's iteration order, so {a, b} becomes "a;b" and an empty
        // set becomes an empty string.
        return values.stream()
                .map(UUID::toString)
                .reduce((left, right) -> left + ";" + right)
                .orElse("");
    }

    /**
     * Blank segments are skipped, so "a;;b" yields two UUIDs, but a non-blank malformed segment
     * throws IllegalArgumentException out of loadAll().
     */
    private Set<UUID> deserializeUuids(String raw) {
        Set<UUID> uuids = new HashSet<>();
        if (raw == null || raw.isBlank()) {
            return uuids;
        }
        for (String value : raw.split(";")) {
            if (!value.isBlank()) {
                uuids.add(UUID.fromString(value));
            }
        }
        return uuids;
    }

    private String serializeSeedStorage(Map<Material, Integer> values) {
        // Produces entries such as "WHEAT_SEEDS=12;CARROT=3" using enum names, and an empty string
        // for an empty map.
        return values.entrySet().stream()
                .map(entry -> entry.getKey().name() + "=" + entry.getValue())
                .reduce((left, right) -> left + ";" + right)
                .orElse("");
    }

    private Map<Material, Integer> deserializeSeedStorage(String raw) {
        // An EnumMap keeps entries in Material declaration order and cannot hold a null key.
        Map<Material, Integer> map = new EnumMap<>(Material.class);
        if (raw == null || raw.isBlank()) {
            return map;
        }
        for (String part : raw.split(";")) {
            String[] split = part.split("=");
            // Segments without exactly one "=" are dropped, such as "BAD" or "A=1=2".
            if (split.length != 2) continue;
            try {
                Material material = Material.valueOf(split[0]);
                // An unknown material or a non-numeric amount throws an IllegalArgumentException
                // subtype (NumberFormatException for the amount) and only that entry is skipped;
                // so "WHEAT_SEEDS=12;BAD;CARROT=0;STONE=x" yields {WHEAT_SEEDS=12}.
                int amount = Integer.parseInt(split[1]);
                // Zero or negative amounts are not kept, and if a material repeats, its last
                // positive amount wins.
                if (amount > 0) {
                    map.put(material, amount);
                }
            } catch (IllegalArgumentException ignored) {
                // Skip invalid entries
            }
        }
        return map;
    }
}
