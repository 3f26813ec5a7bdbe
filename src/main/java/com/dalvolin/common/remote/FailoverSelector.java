/*
 * Picks a server from a primary or a secondary array and avoids the one used in the previous
 * failed request. get() chooses the array by strategy. pickFallback takes a pseudo-random element
 * and skips to its neighbour when that element equals the previous one. Under NORMAL the secondary
 * array is tried only when the primary yields null.
 */
package com.dalvolin.common.remote;

import android.os.SystemClock;

public class FailoverSelector<T> {

    public enum Strategy {
        /** 正常选择（优先主服，主服选不出来才选备服） */
        NORMAL,
        /** 只选主服 */
        PRIMARY_ONLY,
        /** 只选备服 */
        SECONDARY_ONLY
    }

    private final T[] primary;
    private final T[] secondary;

    public FailoverSelector(T[] primary, T[] secondary) {
        // Empty arrays are stored as null, so one isEmpty check covers both cases later.
        this.primary = isEmpty(primary) ? null : primary;
        this.secondary = isEmpty(secondary) ? null : secondary;
    }

    private static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    private static <T> T pickFallback(T[] candidates, T previous) {
        if (isEmpty(candidates)) {
            return null;
        }
        final int length = candidates.length;
        int index = randomIndex(length);
        T result = candidates[index];
        // Elements must be non-null. A match with previous moves to the next index, wrapping: with
        // length 3 and index 2 it picks index 0. A single-element array gives null.
        if (result.equals(previous)) {
            if (length == 1) {
                result = null;
            } else {
                result = candidates[(index + 1) % length];
            }
        }
        return result;
    }

    private static int randomIndex(int length) {
        // The mask clears the sign bit so the modulo is non-negative. For example, elapsed 12345
        // with length 4 gives index 1.
        return (length <= 1) ? 0 : (int)((SystemClock.elapsedRealtime() & Integer.MAX_VALUE) % length);
    }

    /**
     * 获取"下一个"主辅服地址。此处的“下一个”只是一个解释，比如选 primary 服务器时，只是表示本次返回的主服和之前请求失败后返回的主服不同；并非指轮询或其他有实际关联的含义。
     *
     * @param strategy 策略
     * @param previous 前面发起请求时使用的主辅服
     * @return 选不出来时为 null
     */
    public T get(Strategy strategy, T previous) {
        T[] candidates = (strategy == Strategy.SECONDARY_ONLY ? this.secondary : this.primary);
        T result = pickFallback(candidates, previous);
        // PRIMARY_ONLY and SECONDARY_ONLY return null when their own array yields nothing.
        if (strategy == Strategy.NORMAL && result == null) {
            // 指定 NORMAL 策略，且未从 this.primary 选出来，则从 this.secondary 中选
            result = pickFallback(this.secondary, previous);
        }
        return result;
    }

}
