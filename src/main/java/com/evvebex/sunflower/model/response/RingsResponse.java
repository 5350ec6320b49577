/*
 * Response holding the watch ring names, each kept as a plain string.
 */
package com.evvebex.sunflower.model.response;

import java.util.List;

/**
 * 手表铃声响应实体
 */
public class RingsResponse {

    private List<String> watch_rings ;

    public List<String> getWatch_rings() {
        return watch_rings;
    }

    public void setWatch_rings(List<String> watch_rings) {
        this.watch_rings = watch_rings;
    }
}
