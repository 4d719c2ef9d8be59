/*
 * Describes one file by path with lists of method, line and branch footprint elements. With no
 * list setters, callers add elements through the returned lists.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.services.v3;

import java.util.ArrayList;
import java.util.List;

public class File {

    private String path;
    private List<FootprintsElement> methods;
    private List<FootprintsElement> lines;
    /**
     * Not created by the constructor, so getBranches returns null.
     */
    private List<FootprintsElement> branches;


    public File(){
        this.methods = new ArrayList<>();
        this.lines= new ArrayList<>();
    }
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<FootprintsElement> getMethods() {
        return methods;
    }

    public List<FootprintsElement> getLines() {
        return lines;
    }

    public List<FootprintsElement> getBranches() {
        return branches;
    }

}
