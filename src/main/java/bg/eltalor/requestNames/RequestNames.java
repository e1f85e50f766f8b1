package bg.eltalor.requestNames;

public enum RequestNames {
    /**
     * Names must match the HTTP method spelling exactly.
     */
    GET, POST, PATCH, DELETE, PUT;

    // The method's name as an HTTP request carries it
    public String getRequestName() {
        return this.name();
    }
}
