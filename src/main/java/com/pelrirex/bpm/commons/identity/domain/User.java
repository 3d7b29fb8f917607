package com.pelrirex.bpm.commons.identity.domain;

import java.util.List;

import lombok.Data;

/**
 * Plain mutable holder for the Camunda User interface. The id is the remote user id as a
 * string; groups stay null unless the user's roles were looked up.
 */
@Data
public class User implements org.camunda.bpm.engine.identity.User {

    private String id;

    private String firstName;

    private String lastName;

    private String email;

    private String password;

    private String phone;

    private List<org.camunda.bpm.engine.identity.Group> groups;
}
