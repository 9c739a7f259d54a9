package co.cytero.core.api.model.response

import co.cytero.core.api.model.progress.HistoryProgress

/**
 * The signed-in user's watch progress, as the history-progress endpoint returns it.
 */
class GetHistoryProgressResponse : HistoryProgress()
