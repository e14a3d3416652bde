package it.zalnodor.claudioread.data

/** Account corrente: servizio, endpoint e credenziali. */
data class Account(val service: Service, val endpoint: String, val user: String, val token: String) {
    companion object {
        /**
         * Shared value for the local service, with empty endpoint, user and token.
         */
        val LOCAL = Account(Service.LOCAL, "", "", "")
    }
}
