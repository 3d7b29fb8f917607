package com.pelrirex.bpm.commons.support.dto.trigger.front;

import lombok.Data;

/**
 * 节点的触发器信息. It declares no properties, so reading a node's triggerInfo JSON needs a
 * mapper that skips unknown properties, as ObjectMapperUtils does.
 */
@Data
public class TriggerInfo {
}
