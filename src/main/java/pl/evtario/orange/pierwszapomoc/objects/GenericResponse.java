package pl.evtario.orange.pierwszapomoc.objects;

import java.util.List;

/**
 * Base of every API response. Carries the list of media files to download after an update.
 */
public class GenericResponse {

    private List<Media> media;

    public List<Media> getMedia() {
        return media;
    }

    public void setMedia(List<Media> media) {
        this.media = media;
    }
}
