/*
 * Packs two deferred no-argument actions into one class, chosen by classId and fixed by whichever
 * public constructor built it. The private fields are untyped, so invoke casts them back according
 * to the kind.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.room.concurrent.FileLock
import androidx.savedstate.internal.SavedStateRegistryImpl
import it.zalnodor.claudioread.data.FolderNode

// Kind 0 flips a folder's entry in the sidebar map; kind 1 unregisters a saved-state provider.
class SidebarDeferredAction private constructor(
    val classId: Byte,
    val target: Any?,
    val argument: Any?,
    val flag: Boolean) : () -> Unit
{
    // The folder is kept as the argument and value as the flag. invoke later stores the flag's
    // negation under the folder's name.
    constructor(map: SnapshotStateMap<String, Boolean>, folder: FolderNode, value: Boolean) : this(0.toByte(), map, folder, value)

    // The boolean comes first here but lands in flag, while the lock becomes the target and the
    // key the argument.
    constructor(unregister: Boolean, lock: FileLock, key: String) : this(1.toByte(), lock, key, unregister)

    override operator fun invoke() {
        when (this.classId.toInt()) {
            0 -> {
                val map = this.target as SnapshotStateMap<String, Boolean>
                val folder = this.argument as FolderNode
                val q = this.flag
                // Writes the inverse of the captured value. For example, a folder "News" built
                // with value = false stores map["News"] = true, which the sidebar list then reads
                // to hide that folder's feeds.
                map.put(folder.name, !q)
            }
            else -> {
                val q = this.flag
                val lock = this.target as FileLock
                val key = this.argument as String
                // Nothing happens when the flag is false. When it is true, the key's provider is
                // removed while holding the registry's own lock, so the removal cannot interleave
                // with other code synchronising on that object.
                if (q) {
                    val registry = lock.lockFilename as SavedStateRegistryImpl
                    synchronized(registry.lock) {
                        registry.keyToProviders.remove(key)
                    }
                }
            }
        }

    }

}
