// Stand-in for Paper's API (not the real server): the value types a data container stores.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {

    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>(Long.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);

    Class<C> getComplexType();

    record PrimitivePersistentDataType<P>(Class<P> type) implements PersistentDataType<P, P> {

        @Override
        public Class<P> getComplexType() {
            return type;
        }
    }
}
