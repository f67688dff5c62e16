package io.openinstall.signing;

/**
 * A key and its value.
 */
class Pair {

    final Object key;
    final Object value;

    Pair(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
