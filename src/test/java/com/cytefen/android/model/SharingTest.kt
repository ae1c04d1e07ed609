/*
 * Adds a share to a sheet and changes its level through Sharing, against a StubServer, checking
 * the levels read back. The item's home content comes from the session's homeRepository, filled
 * from the server the first time it is used. Each change is a future that is waited on with get
 * before the shares are read. A second Sharing, refreshed from the server, shows the update was
 * stored there and not just held in memory.
 */
package com.cytefen.android.model

import android.app.Application
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.smsheet.AccessLevel
import com.cytefen.stubserver.StubServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The shares of a home item as the shares screen keeps them (Sharing on the item's home
 * content), a person added and their level changed on the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharingTest {
    private lateinit var server: StubServer
    private lateinit var stub: StubServerSession

    @Before
    fun setUp() {
        server = StubServer().start(0)
        stub = StubServerSession(server)
    }

    @After
    fun tearDown() {
        stub.close()
    }

    /**
     * Maps each share's person id to its level while holding the read lock; the finally releases
     * the lock even if reading throws.
     */
    private fun Sharing.levels(): Map<String, AccessLevel> {
        val lock = readLock
        lock.lock()
        try {
            return shares.associate { it.person.id to it.accessLevel }
        } finally {
            lock.unlock()
        }
    }

    @Test
    fun addsAShareAndChangesItsLevel() = runBlocking {
        // first() takes the first content that the flow emits for sheet 1001 and stops collecting.
        val content = stub.homeRepository.lookupContentFlow(CytefenItemId(1001, "sheet")).first()
        val sharing = Sharing(content, null)
        sharing.refresh(stub.session).get()
        // Before any change, the server's seed already gives robin.park Editor access.
        assertEquals(AccessLevel.Editor, sharing.levels()["robin.park@example.test"])

        sharing.add(
            stub.session,
            Sharing.AddRequest(arrayOf("sam.ortiz@example.test"), longArrayOf(), AccessLevel.Viewer, false, "Project plan", "Have a look"),
            content
        ).get()
        assertEquals(AccessLevel.Viewer, sharing.levels()["sam.ortiz@example.test"])

        // The share id is read under the same read lock, and single fails unless exactly one share
        // belongs to sam.ortiz.
        val samShare = sharing.run { readLock.lock(); try { shares.single { it.person.id == "sam.ortiz@example.test" } } finally { readLock.unlock() } }
        // The update takes the share id found above, and the sharing object itself is passed as
        // the last argument.
        sharing.update(stub.session, Sharing.UpdateRequest(samShare.shareId, AccessLevel.Editor), sharing).get()

        // A fresh read of the server's shares has the new level.
        val reread = Sharing(content, null)
        reread.refresh(stub.session).get()
        assertEquals(AccessLevel.Editor, reread.levels()["sam.ortiz@example.test"])
    }
}
