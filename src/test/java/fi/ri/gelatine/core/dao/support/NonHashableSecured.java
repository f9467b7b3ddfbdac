package fi.ri.gelatine.core.dao.support;

import fi.ri.gelatine.core.dao.IdentifiableDaoSecurityDefinitions;
import fi.ri.gelatine.core.domain.support.NonHashableIdentifiable;

/**
 * Security definition that answers true for NonHashableIdentifiable alone; subclasses and other
 * types get false because the classes are compared with equals.
 */
public class NonHashableSecured implements IdentifiableDaoSecurityDefinitions {

    public boolean isSecureDao(Class<?> identifiableType) {
        return NonHashableIdentifiable.class.equals(identifiableType);
    }
}
