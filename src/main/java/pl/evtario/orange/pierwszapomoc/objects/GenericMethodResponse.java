/*
 * Base response that adds one categories payload of type C. Subclasses fix C to a concrete type
 * such as Categories.
 */
package pl.evtario.orange.pierwszapomoc.objects;

/**
 * Bazowa odpowiedź zawierająca kategorie typu C.
 */

public abstract class GenericMethodResponse <C> extends GenericResponse {

    private C categories;

    public C getCategories() {
        return categories;
    }

    public void setCategories(C categories) {
        this.categories = categories;
    }
}
