package pl.evtario.orange.pierwszapomoc.api.methods;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Base of all API methods. A subclass sets url, responseClass and filename in its constructor.
 * For a POST the method object itself is the JSON body, so these getters are kept out of it.
 */
public abstract class ApiMethod {

    public enum RequestMethod {
        HTTP_GET, HTTP_POST
    }

    private RequestMethod requestMethod;
    protected String url;
    protected Class<?> responseClass;
    /**
     * Name of the private file the reply is cached in.
     */
    protected String filename;

    public ApiMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    @JsonIgnore
    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    @JsonIgnore
    public String getUrl() {
        return url;
    }

    @JsonIgnore
    public Class<?> getResponseClass() {
        return responseClass;
    }

    @JsonIgnore
    public String getFilename() {
        return filename;
    }
}
