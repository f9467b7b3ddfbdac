/*
 * DAO for Item that supplies one name validator for both save and update and names "topLevel" as
 * its default filter; everything else comes from IdentifiableDaoSupport.
 */
package fi.ri.gelatine.core.example;

import fi.ri.gelatine.core.dao.support.IdentifiableDaoSupport;
import fi.ri.gelatine.core.domain.IdentifiableValidator;
import fi.ri.gelatine.core.domain.ValidationException;

/**
 * Rejects a blank name on save and update, and by default queries only items without a parent.
 */
public class ItemDao extends IdentifiableDaoSupport<Item> {

    private static final IdentifiableValidator<Item> NAME_VALIDATOR = new IdentifiableValidator<Item>() {
        public void validate(Item item) throws ValidationException {
            // A null name passes; only names that are empty after trimming, such as " " or "", are
            // rejected.
            if (item.getName() != null && item.getName().trim().length() == 0) {
                throw new ValidationException("blank name: " + item);
            }
        }
    };

    protected IdentifiableValidator<Item> getSaveValidator() {
        return NAME_VALIDATOR;
    }

    protected IdentifiableValidator<Item> getUpdateValidator() {
        return NAME_VALIDATOR;
    }

    /**
     * The tests show this filter hides items that have a parent.
     */
    protected String[] defaultFilters() {
        return new String[] { "topLevel" };
    }
}
