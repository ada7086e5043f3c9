/*
 * Aggregates the base data of one project: lists of checkpoint types, sections and checkpoints,
 * three counts and a list of picture strings. The lists start as null rather than empty, so a
 * caller must check before iterating. Setters store the given list reference and getters return
 * that same reference, so changes made through either side are shared.
 */
package com.belrobex.cloud.projectcloud.entity;

import java.util.List;

public class ProjectBaseInfo {
    private List<CheckPointType> checkPointTypes;
    private List<ProjectSection> projectSections;
    private List<CheckPoint> checkPoints;
    /**
     * The three counts are plain ints that start at 0 and are set independently of the lists, so
     * nothing ties them to list sizes.
     */
    private int panoramaCount;
    private int thredModelCount;
    private int cameraCount;
    private List<String> projectPic;

    public List<CheckPointType> getCheckPointTypes() {
        return checkPointTypes;
    }

    public void setCheckPointTypes(List<CheckPointType> checkPointTypes) {
        this.checkPointTypes = checkPointTypes;
    }

    public List<ProjectSection> getProjectSections() {
        return projectSections;
    }

    public void setProjectSections(List<ProjectSection> projectSections) {
        this.projectSections = projectSections;
    }

    public List<CheckPoint> getCheckPoints() {
        return checkPoints;
    }

    public void setCheckPoints(List<CheckPoint> checkPoints) {
        this.checkPoints = checkPoints;
    }

    public int getPanoramaCount() {
        return panoramaCount;
    }

    public void setPanoramaCount(int panoramaCount) {
        this.panoramaCount = panoramaCount;
    }

    public int getThredModelCount() {
        return thredModelCount;
    }

    public void setThredModelCount(int thredModelCount) {
        this.thredModelCount = thredModelCount;
    }

    public int getCameraCount() {
        return cameraCount;
    }

    public void setCameraCount(int cameraCount) {
        this.cameraCount = cameraCount;
    }

    public List<String> getProjectPic() {
        return projectPic;
    }

    public void setProjectPic(List<String> projectPic) {
        this.projectPic = projectPic;
    }
}
