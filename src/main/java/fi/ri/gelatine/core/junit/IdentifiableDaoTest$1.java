package fi.ri.gelatine.core.junit;

/**
 * Declares no fields or methods, and nothing shown refers to it.
 */
class IdentifiableDaoTest$1 {}
