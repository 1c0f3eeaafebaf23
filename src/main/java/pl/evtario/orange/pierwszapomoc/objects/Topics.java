/*
 * One topic holding its id, its category's id, an icon reference and the ordered list of its
 * steps, with the name inherited from LocalizedModel.
 */
package pl.evtario.orange.pierwszapomoc.objects;

import java.util.List;

import pl.evtario.orange.pierwszapomoc.objects.base.LocalizedModel;

/**
 * First-aid topic with its steps. Name comes from LocalizedModel.
 */
public class Topics extends LocalizedModel {

    private int id;
    private int category_id;
    private String icon;
    /**
     * This stays null when never set, so code that iterates the steps has to allow for that.
     */
    private List<Steps> steps;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<Steps> getSteps() {
        return steps;
    }

    public void setSteps(List<Steps> steps) {
        this.steps = steps;
    }
}
