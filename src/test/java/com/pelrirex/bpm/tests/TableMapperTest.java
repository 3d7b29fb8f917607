/*
 * Exercises the generated MyBatis statements of four tables against the database. Each test
 * inserts a row under a per-instance random key, then reads it, updates it, deletes it and checks
 * it is gone. Across the four tests this covers plain and selective statements, by-key and
 * by-example statements, and variants with or without the TEXT column. deleteRows runs after each
 * test and removes any row whose key starts with that random key, so a failing test leaves nothing
 * behind.
 */
package com.pelrirex.bpm.tests;

import com.pelrirex.bpm.commons.dao.PageDefinition;
import com.pelrirex.bpm.commons.dao.PageDefinitionExample;
import com.pelrirex.bpm.commons.dao.ParamDefinition;
import com.pelrirex.bpm.commons.dao.ParamDefinitionExample;
import com.pelrirex.bpm.commons.dao.ProcessCallbackConfig;
import com.pelrirex.bpm.commons.dao.ProcessCallbackConfigExample;
import com.pelrirex.bpm.commons.dao.TaskError;
import com.pelrirex.bpm.commons.dao.TaskErrorExample;
import com.pelrirex.bpm.commons.dao.mapper.PageDefinitionMapper;
import com.pelrirex.bpm.commons.dao.mapper.ParamDefinitionMapper;
import com.pelrirex.bpm.commons.dao.mapper.ProcessCallbackConfigMapper;
import com.pelrirex.bpm.commons.dao.mapper.TaskErrorMapper;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

/**
 * The generated statements of the page_definition, param_definition, task_error and
 * process_callback_config mappers; each test uses a different share of them.
 */
class TableMapperTest extends IntegrationTest {

    @Autowired
    private PageDefinitionMapper pageMapper;

    @Autowired
    private ParamDefinitionMapper paramMapper;

    @Autowired
    private TaskErrorMapper taskErrorMapper;

    @Autowired
    private ProcessCallbackConfigMapper callbackConfigMapper;

    /**
     * JUnit creates a new instance for each test by default, so every test gets its own key. Rows
     * from other runs do not clash with it.
     */
    private final String key = "tm-" + UUID.randomUUID();

    /**
     * Deletes with LIKE key% rather than an exact match, so renamed rows such as key-renamed and
     * key-moved are removed too.
     */
    @AfterEach
    void deleteRows() {
        PageDefinitionExample page = new PageDefinitionExample();
        page.createCriteria().andPageKeyLike(key + "%");
        pageMapper.deleteByExample(page);
        ParamDefinitionExample param = new ParamDefinitionExample();
        param.createCriteria().andParamKeyLike(key + "%");
        paramMapper.deleteByExample(param);
        TaskErrorExample taskError = new TaskErrorExample();
        taskError.createCriteria().andTaskInstanceIdLike(key + "%");
        taskErrorMapper.deleteByExample(taskError);
        ProcessCallbackConfigExample config = new ProcessCallbackConfigExample();
        config.createCriteria().andResourceKeyLike(key + "%");
        callbackConfigMapper.deleteByExample(config);
    }

    @Test
    void pageDefinitionMapper() {
        PageDefinition page = new PageDefinition();
        page.setPageKey(key);
        page.setPageContent("<form>1</form>");
        // insert returns the affected row count. page.getId() is used below, so the insert must
        // write the generated id back into the object.
        assertThat(pageMapper.insert(page)).isEqualTo(1);

        PageDefinitionExample byKey = new PageDefinitionExample();
        byKey.createCriteria().andPageKeyEqualTo(key);
        // the plain select leaves the TEXT column out, the WithBLOBs one reads it
        assertThat(pageMapper.selectByExample(byKey)).extracting(PageDefinition::getId, PageDefinition::getPageContent)
                .containsExactly(tuple(page.getId(), null));
        // The WithBLOBs select does read the content column back.
        assertThat(pageMapper.selectByExampleWithBLOBs(byKey)).extracting(PageDefinition::getPageContent)
                .containsExactly("<form>1</form>");

        page.setPageContent("<form>2</form>");
        // updateByPrimaryKeyWithBLOBs writes the content column too. selectByPrimaryKey then
        // returns it, so the by-key select includes the TEXT column.
        assertThat(pageMapper.updateByPrimaryKeyWithBLOBs(page)).isEqualTo(1);
        assertThat(pageMapper.selectByPrimaryKey(page.getId()).getPageContent()).isEqualTo("<form>2</form>");

        // Deleting by example removes the one row and reports 1, after which a count finds none.
        assertThat(pageMapper.deleteByExample(byKey)).isEqualTo(1);
        assertThat(pageMapper.countByExample(byKey)).isZero();
    }

    @Test
    void paramDefinitionMapper() {
        ParamDefinition param = new ParamDefinition();
        param.setParamKey(key);
        param.setParamContent("{\"a\":1}");
        // insertSelective writes only the non-null fields, and the generated id comes back on
        // param.
        assertThat(paramMapper.insertSelective(param)).isEqualTo(1);

        // a selective update leaves the null content as it is
        ParamDefinition rename = new ParamDefinition();
        // rename carries only the id and the new key, so content is null in the update.
        rename.setId(param.getId());
        rename.setParamKey(key + "-renamed");
        assertThat(paramMapper.updateByPrimaryKeySelective(rename)).isEqualTo(1);
        // Rereading shows the key changed while the content kept its inserted value.
        ParamDefinition read = paramMapper.selectByPrimaryKey(param.getId());
        assertThat(read.getParamKey()).isEqualTo(key + "-renamed");
        assertThat(read.getParamContent()).isEqualTo("{\"a\":1}");

        // After the rename, only the new key finds the row.
        ParamDefinitionExample byKey = new ParamDefinitionExample();
        byKey.createCriteria().andParamKeyEqualTo(key + "-renamed");
        read.setParamContent("{\"a\":2}");
        // updateByExampleWithBLOBs writes every column of read, including the changed content.
        assertThat(paramMapper.updateByExampleWithBLOBs(read, byKey)).isEqualTo(1);
        assertThat(paramMapper.selectByExampleWithBLOBs(byKey)).extracting(ParamDefinition::getParamContent)
                .containsExactly("{\"a\":2}");

        assertThat(paramMapper.deleteByPrimaryKey(param.getId())).isEqualTo(1);
        // selectByPrimaryKey gives null once the row is gone.
        assertThat(paramMapper.selectByPrimaryKey(param.getId())).isNull();
    }

    @Test
    void taskErrorMapper() {
        TaskError error = new TaskError();
        error.setTaskInstanceId(key);
        error.setErrorMessage("boom");
        assertThat(taskErrorMapper.insert(error)).isEqualTo(1);
        // insert fills the generated id on the object passed in.
        assertThat(error.getId()).isNotNull();

        // updateByPrimaryKey (no BLOBs) keeps the TEXT column, updateByExample sets every plain column
        error.setErrorMessage("ignored");
        assertThat(taskErrorMapper.updateByPrimaryKey(error)).isEqualTo(1);
        // The row still holds "boom", not "ignored".
        assertThat(taskErrorMapper.selectByPrimaryKey(error.getId()).getErrorMessage()).isEqualTo("boom");

        TaskErrorExample byId = new TaskErrorExample();
        byId.createCriteria().andIdEqualTo(error.getId());
        // updateByExample writes the new task instance id. key-moved still matches the cleanup
        // pattern.
        error.setTaskInstanceId(key + "-moved");
        assertThat(taskErrorMapper.updateByExample(error, byId)).isEqualTo(1);
        assertThat(taskErrorMapper.selectByExample(byId)).extracting(TaskError::getTaskInstanceId)
                .containsExactly(key + "-moved");

        assertThat(taskErrorMapper.deleteByPrimaryKey(error.getId())).isEqualTo(1);
        // The count by id is zero once the row is deleted by its key.
        assertThat(taskErrorMapper.countByExample(byId)).isZero();
    }

    @Test
    void processCallbackConfigMapper() {
        ProcessCallbackConfig config = new ProcessCallbackConfig();
        config.setResourceKey(key);
        config.setCallbackType("HTTP");
        config.setCallbackUrl("http://127.0.0.1/a");
        // insertSelective writes the three fields that are set.
        assertThat(callbackConfigMapper.insertSelective(config)).isEqualTo(1);

        ProcessCallbackConfigExample byKey = new ProcessCallbackConfigExample();
        byKey.createCriteria().andResourceKeyEqualTo(key);
        // url carries only a callback URL. The selective update by example changes just that
        // column, so callbackType stays HTTP.
        ProcessCallbackConfig url = new ProcessCallbackConfig();
        url.setCallbackUrl("http://127.0.0.1/b");
        assertThat(callbackConfigMapper.updateByExampleSelective(url, byKey)).isEqualTo(1);
        assertThat(callbackConfigMapper.selectByExample(byKey))
                .extracting(ProcessCallbackConfig::getCallbackType, ProcessCallbackConfig::getCallbackUrl)
                .containsExactly(tuple("HTTP", "http://127.0.0.1/b"));

        // a full update by key writes nulls too
        ProcessCallbackConfig cleared = new ProcessCallbackConfig();
        // cleared keeps the resource key, so deleteRows can still find the row if the test fails
        // after this point.
        cleared.setId(config.getId());
        cleared.setResourceKey(key);
        assertThat(callbackConfigMapper.updateByPrimaryKey(cleared)).isEqualTo(1);
        // The URL is now null because the full update wrote it.
        assertThat(callbackConfigMapper.selectByPrimaryKey(config.getId()).getCallbackUrl()).isNull();

        assertThat(callbackConfigMapper.deleteByPrimaryKey(config.getId())).isEqualTo(1);
        // The row is gone once deleted.
        assertThat(callbackConfigMapper.selectByPrimaryKey(config.getId())).isNull();
    }
}
