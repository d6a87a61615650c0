/*
 * Hands out one shared, fair reentrant lock per pair of lock type and numeric id, so callers
 * working on the same record serialize on the same Lock object. getLock builds a LockKey and looks
 * it up in a static map while holding the map's monitor. It creates a KeyedLock around a new
 * ReentrantLock only when no entry exists, and the three helper methods fix the type. A KeyedLock
 * forwards every Lock call to its inner lock and removes its own key from the map when finalized.
 */
package app.sync;

import app.support.AppUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class KeyedLocks {
    public static final KeyedLocks INSTANCE = new KeyedLocks();
    /**
     * Registry from key to lock, shared with KeyedLock.finalize through getLocks; getLock reads
     * and writes it only while synchronized on this map.
     */
    private static final HashMap<LockKey, KeyedLock> locks = new HashMap<>();

    private KeyedLocks() {}

    /**
     * Value key: two instances are equal when type and id both match, so calling
     * getLock(AUDIT_ITEM, 7) twice finds the same map entry.
     */
    public static final class LockKey {
        private final long id;
        private final LockType type;

        public LockKey(LockType type, long id) {
            Intrinsics.checkNotNullParameter(type, "type");
            this.type = type;
            this.id = id;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof LockKey)) {
                return false;
            }
            LockKey lockKey = (LockKey) obj;
            return this.type == lockKey.type && this.id == lockKey.id;
        }

        public int hashCode() {
            // Combines the enum hash and the id hash with the usual factor 31, consistent with
            // equals.
            return (this.type.hashCode() * 31) + Long.hashCode(this.id);
        }

        public String toString() {
            return AppUtils.newBuilderWith("LockKey(type=").append(this.type).append(", id=").append(this.id).append(')').toString();
        }
    }

    // Delegating lock that drops its registry entry when collected.
    public static final class KeyedLock implements Lock {
        private final LockKey key;
        private final Lock lock;

        public KeyedLock(LockKey key, Lock lock) {
            Intrinsics.checkNotNullParameter(key, "key");
            Intrinsics.checkNotNullParameter(lock, "lock");
            this.key = key;
            this.lock = lock;
        }

        /**
         * Removes the entry for this key from the registry when the collector finalizes this
         * wrapper, so the next getLock for the key creates a fresh lock.
         */
        public final void finalize() {
            KeyedLocks.getLocks().remove(this.key);
        }

        public void lock() {
            this.lock.lock();
        }

        public void lockInterruptibly() throws InterruptedException {
            this.lock.lockInterruptibly();
        }

        public Condition newCondition() {
            return this.lock.newCondition();
        }

        public boolean tryLock() {
            return this.lock.tryLock();
        }

        public boolean tryLock(long time, TimeUnit timeUnit) throws InterruptedException {
            return this.lock.tryLock(time, timeUnit);
        }

        public void unlock() {
            this.lock.unlock();
        }
    }
    public static final HashMap getLocks() {
        return locks;
    }
    public static final Lock assetListLock(long id) {
        return INSTANCE.getLock(LockType.ASSET_LIST, id);
    }

    public static final Lock auditItemListLock(long id) {
        return INSTANCE.getLock(LockType.AUDIT_ITEM_LIST, id);
    }

    public static final Lock auditItemLock(long id) {
        return INSTANCE.getLock(LockType.AUDIT_ITEM, id);
    }

    /**
     * Lookup and insert happen in one synchronized block, so two threads asking for the same key
     * at once both receive the same instance rather than two separate locks.
     */
    public final Lock getLock(LockType type, long id) {
        LockKey lockKey = new LockKey(type, id);
        Map<LockKey, KeyedLock> map = locks;
        synchronized (map) {
            KeyedLock keyedLock = map.get(lockKey);
            if (keyedLock == null) {
                // Fair ordering: when several threads wait, the lock favors the one that has
                // waited longest.
                keyedLock = new KeyedLock(lockKey, new ReentrantLock(true));
                map.put(lockKey, keyedLock);
            }
            return keyedLock;
        }
    }
}
