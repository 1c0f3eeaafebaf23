package pl.evtario.orange.pierwszapomoc.objects;

import java.util.List;

/**
 * Category section with its id and topics.
 */
public class Emergency {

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
