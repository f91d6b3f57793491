package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * The code -4 login reply (more steps needed), passed on in an Intent. JSON keys: results
 * ({lparam, input}): input lists the next step's inputs, as in the login config. lparam is usually
 * filled in by the caller with the login type it submitted.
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

    /**
     * Serializable because it travels inside its parent through the Intent.
     */
    @JsonObject
    public static class ResultsEntity implements Serializable {

        /**
         * lparam is the login type. The caller usually fills it in with the type it submitted.
         */
        private String lparam;
        /**
         * Reuses the login config's input type, so a step's inputs are shown like the first
         * form's.
         */
        private List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> input;

        public String getLparam() {
            return lparam;
        }

        public void setLparam(String lparam) {
            this.lparam = lparam;
        }

        public List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> getInput() {
            return input;
        }

        public void setInput(List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> input) {
            this.input = input;
        }
    }
}
