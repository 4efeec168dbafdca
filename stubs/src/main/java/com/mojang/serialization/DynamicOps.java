// Stand-in for DataFixerUpper's DynamicOps (the library is not available here): only what this mod calls.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

/** A serialized form (NBT here): how to build and read numbers, strings, lists and string-keyed maps. */
public interface DynamicOps<T> {
    T createInt(int value);

    T createLong(long value);

    T createFloat(float value);

    T createBoolean(boolean value);

    T createString(String value);

    T createIntList(IntStream values);

    T createList(List<T> values);

    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<IntStream> getIntStream(T input);

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);
}
