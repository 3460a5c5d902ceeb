package com.syvalio.qd.im.entity;

/**
 * 团队文件：一行 Tab_TeamFile。
 */
public class TeamFile {

    /**
     * 文件标识
     */
    private String fileId;

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 文件大小
     */
    private String fileSize;

    /**
     * 文件类型
     */
    private String fileType;

    /**
     * 文件后缀名
     */
    private String fileSuffix;

    /**
     * 文件本地路径
     */
    private String localPath;

    /**
     * 文件网络路径
     */
    private String urlPath;

    /**
     * 所属团队
     */
    private String teamId;

    /**
     * 创建者ID
     */
    private String creatorId;

    /**
     * 创建者名称
     */
    private String creatorName;

    /**
     * 创建时间
     */
    private String createTime;

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
