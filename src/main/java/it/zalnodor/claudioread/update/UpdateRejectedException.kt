package it.zalnodor.claudioread.update

/** The downloaded update does not match its manifest (size, SHA-256 or address). */
class UpdateRejectedException : Exception()
