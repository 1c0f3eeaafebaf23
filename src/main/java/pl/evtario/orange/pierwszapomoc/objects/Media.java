package pl.evtario.orange.pierwszapomoc.objects;

/**
 * One media file of the API; file is both the name on the server and the local file name.
 */
public class Media {

    private String file;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
