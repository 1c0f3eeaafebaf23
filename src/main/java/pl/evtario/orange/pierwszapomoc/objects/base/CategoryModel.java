package pl.evtario.orange.pierwszapomoc.objects.base;

import java.util.List;

import pl.evtario.orange.pierwszapomoc.objects.Topics;

/**
 * Base of the category sections: an id and the topics.
 */
public class CategoryModel {

    private int id;
    private List<Topics> topics;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Topics> getTopics() {
        return topics;
    }

    public void setTopics(List<Topics> topics) {
        this.topics = topics;
    }
}
