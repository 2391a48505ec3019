package unnamed;

import androidx.annotation.NonNull;

/**
 * Holds a response code and debug message; the fields stay at 0 and null unless set.
 */
public final class Response {
    public int responseCode;
    public String debugMessage;

    @Override
    @NonNull
    public String toString() {
        return "Response Code: " + ResponseCodes.nameOf(responseCode) + ", Debug Message: " + debugMessage;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public int responseCode;
        /**
         * Defaults to empty, so a built response never has a null message unless one is passed in
         * explicitly.
         */
        public String debugMessage = "";

        /**
         * Set the response code.
         *
         * @param responseCode response code.
         * @return The builder instance.
         */
        @NonNull
        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        /**
         * Set the debug message.
         *
         * @param debugMessage debug message for the response.
         * @return The builder instance.
         */
        @NonNull
        public Builder setDebugMessage(@NonNull String debugMessage) {
            this.debugMessage = debugMessage;
            return this;
        }

        /**
         * Build response instance.
         *
         * @return The response instance.
         */
        @NonNull
        public Response build() {
            // Each build makes a new Response, so the builder can be reused after changing a
            // field.
            final Response result = new Response();
            Response.setResponseCode(result, responseCode);
            Response.setDebugMessage(result, debugMessage);
            return result;
        }
    }

    /**
     * Get the response code.
     *
     * @return the response code.
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Setter for the debug message.
     *
     * @param debugMessage debug message for the response.
     */
    public static void setDebugMessage(Response instance, String debugMessage) {
        instance.debugMessage = debugMessage;
    }

    /**
     * Setter for the response code.
     *
     * @param responseCode response code.
     */
    public static void setResponseCode(Response instance, int responseCode) {
        instance.responseCode = responseCode;
    }
}
