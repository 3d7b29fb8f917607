-- Tables of the bpm-commons data layer (MariaDB / MySQL; H2 in MySQL mode reads it too).
-- Records, examples and mapper XML are generated from this file at build time.

CREATE TABLE IF NOT EXISTS process_callback_retry (
    id BIGINT NOT NULL AUTO_INCREMENT,
    unique_id VARCHAR(64),
    agent_client TEXT,
    retries INT,
    status VARCHAR(8),
    create_time DATETIME,
    update_time DATETIME,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS process_callback_config (
    id BIGINT NOT NULL AUTO_INCREMENT,
    resource_key VARCHAR(128),
    callback_type VARCHAR(32),
    callback_url VARCHAR(512),
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS process_instance (
    id BIGINT NOT NULL AUTO_INCREMENT,
    process_instance_id VARCHAR(64),
    process_def_id VARCHAR(128),
    business_key VARCHAR(128),
    flag INT,
    create_time DATETIME,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS process_definition (
    id BIGINT NOT NULL AUTO_INCREMENT,
    process_def_id VARCHAR(128),
    process_def_key VARCHAR(128),
    process_def_name VARCHAR(128),
    process_code VARCHAR(128),
    process_code_name VARCHAR(128),
    app_id VARCHAR(64),
    tenant_id VARCHAR(64),
    process_version INT,
    global_version INT,
    process_creator VARCHAR(64),
    process_updator VARCHAR(64),
    description VARCHAR(512),
    create_time DATETIME,
    update_time DATETIME,
    deploy_time DATETIME,
    process_config_detail TEXT,
    process_bpmn_draft TEXT,
    process_bpmn_draft_json TEXT,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS process_definition_history (
    id BIGINT NOT NULL AUTO_INCREMENT,
    process_def_id VARCHAR(128),
    process_def_key VARCHAR(128),
    process_def_name VARCHAR(128),
    process_code VARCHAR(128),
    process_code_name VARCHAR(128),
    app_id VARCHAR(64),
    tenant_id VARCHAR(64),
    process_version INT,
    global_version INT,
    process_creator VARCHAR(64),
    process_updator VARCHAR(64),
    description VARCHAR(512),
    create_time DATETIME,
    update_time DATETIME,
    deploy_time DATETIME,
    process_config_detail TEXT,
    process_bpmn_draft TEXT,
    process_bpmn_draft_json TEXT,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS api_info (
    id BIGINT NOT NULL AUTO_INCREMENT,
    relation_id BIGINT,
    node_id VARCHAR(128),
    method VARCHAR(16),
    url VARCHAR(512),
    date_format VARCHAR(64),
    task_type VARCHAR(32),
    current_version INT,
    inputs TEXT,
    outputs TEXT,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS trigger_info (
    id BIGINT NOT NULL AUTO_INCREMENT,
    current_version INT,
    trigger_info TEXT,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS page_definition (
    id BIGINT NOT NULL AUTO_INCREMENT,
    page_key VARCHAR(128),
    page_content TEXT,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS param_definition (
    id BIGINT NOT NULL AUTO_INCREMENT,
    param_key VARCHAR(128),
    param_content TEXT,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS task_error (
    id INT NOT NULL AUTO_INCREMENT,
    task_instance_id VARCHAR(64),
    error_message TEXT,
    PRIMARY KEY (id)
);
