package com.fenvolix.hvacr.model;

/**
 * Reply of the login calls: the common envelope plus {"data":{"token":"..."}}.
 */
public class LoginResponse extends BaseResponse {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
