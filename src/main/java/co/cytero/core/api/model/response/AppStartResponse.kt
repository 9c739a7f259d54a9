/*
 * Response wrapping the Consumer returned when the app starts.
 */
package co.cytero.core.api.model.response

import co.cytero.core.api.model.Consumer

class AppStartResponse(val consumer: Consumer)
