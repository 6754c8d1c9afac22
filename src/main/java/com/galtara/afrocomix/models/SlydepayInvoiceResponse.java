package com.galtara.afrocomix.models;

/**
 * The server's answer to a Slydepay invoice request; on success its result holds the pay token.
 */
public class SlydepayInvoiceResponse {

    private boolean success;
    private Result result;

    public boolean isSuccess() {
        return success;
    }

    public Result getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "SlydepayInvoiceResponse{success=" + success + ", payToken="
                + (result == null ? null : result.getPayToken()) + "}";
    }

    public static class Result {

        private String payToken;

        public String getPayToken() {
            return payToken;
        }
    }

}
