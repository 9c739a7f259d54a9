/*
 * Runs app startup as one Observable chain: it authenticates, fetches the consumer, then replaces
 * the locally stored directory channels before emitting that consumer downstream. Authentication
 * either logs in with the given credentials or, when it can't, clears the session and falls back
 * to checking the current user. Session state is updated as a side effect along the way. The
 * repository is injected during construction, so start can be called right after creating the
 * helper.
 */
package co.cytero.core.api.util

import co.cytero.common.data.IDataRepository
import co.cytero.core.BaseSession
import co.cytero.core.api.model.Consumer
import co.cytero.core.db.dao.ChannelDetailsDao
import co.cytero.core.db.model.DbChannelDetails
import co.cytero.videoapp.CyteroApplication
import io.reactivex.Observable
import javax.inject.Inject

class AppStartHelper(
        private val username: String?,
        private val password: String?,
        private val dao: ChannelDetailsDao) {

    @Inject
    lateinit var mDataRepository: IDataRepository

    init {
        // mDataRepository is lateinit, so it has to be injected here; using the helper before this
        // runs would throw.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    fun start(): Observable<Consumer> {
        return authObservable(username, password)
                .flatMap { mDataRepository.getConsumer() }
                .flatMap { loadDirectoryChannels(it) }
    }

    private fun loadDirectoryChannels(consumer: Consumer): Observable<Consumer> {
        val directoryItemId = consumer.findDirectoryItem()?.id

        if (directoryItemId != null) {
            return mDataRepository.getDirectoryChannels(directoryItemId)
                    .doOnNext {
                        // The table is emptied before inserting so it holds only the latest
                        // channel list; this happens again on every emission.
                        dao.deleteAll()
                        it.filterNotNull()
                                .forEach { dao.insert(DbChannelDetails(it)) }
                    }
                    .map { consumer }
        } else {
            // Without a directory item the consumer passes through and the stored channels are
            // left as they were.
            return Observable.just(consumer)
        }
    }

    private fun authObservable(username: String?, password: String?): Observable<*> {
        return if(username!= null && password != null) {
            mDataRepository.login(username, password).flatMap {
                // A failed login doesn't end the chain: the session is cleared and the user check
                // supplies the next emission instead.
                if (!it.isSuccess) {
                    BaseSession.getBaseInstance().clearSession()
                    mDataRepository.checkUser()
                } else {
                    BaseSession.getBaseInstance().setUserInfo(it.user)
                    Observable.just(it)
                }
            }
        } else {
            // A null username or password takes the same path as a failed login.
            BaseSession.getBaseInstance().clearSession()
            mDataRepository.checkUser()
        }
    }
}
