/*
 * Response a servlet fills in. Status starts at 200, and body text accumulates across addBodyText
 * calls until Main reads it.
 */
package bg.eltalor.ServletClasses;

public class ServletResponse {
    private int status = 200;

    private final StringBuilder body = new StringBuilder();

    public void setStatus(int status) {
        this.status = status;
    }

    public void addBodyText(String text) {
        this.body.append(text);
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body.toString();
    }
}
