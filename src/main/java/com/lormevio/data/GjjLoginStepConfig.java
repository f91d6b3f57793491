package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;

/**
 * The code -4 login reply (more steps needed), passed on in an Intent. JSON keys: results
 * ({lparam}). lparam is usually filled in by the caller with the login type it submitted.
 */
@JsonObject
public class GjjLoginStepConfig implements Serializable {

    private ResultsEntity results;

    public ResultsEntity getResults() {
        return results;
    }

    public void setResults(ResultsEntity results) {
        this.results = results;
    }

    @JsonObject
    public static class ResultsEntity implements Serializable {

        private String lparam;

        public String getLparam() {
            return lparam;
        }

        public void setLparam(String lparam) {
            this.lparam = lparam;
        }
    }
}
