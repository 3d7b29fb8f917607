package com.pelrirex.bpm.commons.identity.domain;

import lombok.Data;

/**
 * Plain mutable holder for the Camunda Group interface. The id is the classify character
 * followed by the remote id, e.g. a role 42 is "R42"; the type holds the role code.
 */
@Data
public class Group implements org.camunda.bpm.engine.identity.Group {

    private String id;

    private String name;

    private String type;

    private Character classify;

    // 组的分类, 即组id的首字符
    public enum CLASSIFY {

        ROLE('R');

        private final Character classify;

        CLASSIFY(Character classify) {
            this.classify = classify;
        }

        public Character getClassify() {
            return this.classify;
        }
    }
}
