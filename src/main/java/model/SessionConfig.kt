package model

/**
 * Configuration of an analytics session.
 */
class SessionConfig
