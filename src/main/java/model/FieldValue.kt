package model

/**
 * The value recorded for one form field.
 */
class FieldValue
