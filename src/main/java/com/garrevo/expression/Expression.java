/*
 * Bean describing one emoticon: its image path, text mark, Chinese description and English name.
 * Each field has a plain getter and setter with no checks.
 */
package com.garrevo.expression;

/**
 * 表情类
 */
public class Expression {
    /**
     * 保存各个表情图片的路径
     */
    private String file;
    /**
     * 保存各个表情图片对应的文字标记
     */
    private String mark;
    /**
     * 保存每种表情图片对应的中文描述
     */
    private String cSimplified;
    /**
     * 保存每个表情对应的英文名称
     */
    private String eSimplified;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    /**
     * The accessor names keep the field's lowercase first letter after get and set, so callers
     * must use getcSimplified and geteSimplified exactly as spelled.
     */
    public String getcSimplified() {
        return cSimplified;
    }

    public void setcSimplified(String cSimplified) {
        this.cSimplified = cSimplified;
    }

    public String geteSimplified() {
        return eSimplified;
    }

    public void seteSimplified(String eSimplified) {
        this.eSimplified = eSimplified;
    }
}
