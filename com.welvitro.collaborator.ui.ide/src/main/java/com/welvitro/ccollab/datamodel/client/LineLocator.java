package com.welvitro.ccollab.datamodel.client;

public class LineLocator implements ILocator {
    private final int line;

    public LineLocator(int line) {
        this.line = line;
    }

    public int getLine() {
        return line;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LineLocator && ((LineLocator) o).line == line;
    }

    @Override
    public int hashCode() {
        // The line itself serves as the hash, which agrees with equals comparing only the line.
        return line;
    }
}
