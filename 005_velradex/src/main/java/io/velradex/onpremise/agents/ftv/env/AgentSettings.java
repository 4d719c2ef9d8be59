/*
 * Ordered stack of named Settings layers: getProperty walks the list from the front and returns
 * the first non-null value, so position sets priority. addFirst and addLast first remove any layer
 * with the same name, so each name appears at most once and re-adding a layer moves it. Example:
 * re-adding the args layer with addLast drops it from highest to lowest priority.
 */
package io.velradex.onpremise.agents.ftv.env;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class AgentSettings implements Iterable<Settings> {

    private final List<Settings> settingsList = new ArrayList<>();

    @Override
    public Iterator<Settings> iterator() {
        return settingsList.iterator();
    }

    public Stream<Settings> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    public boolean contains(String name) {
        for(Settings settings : settingsList) {
            if(settings.getName().equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when no layer has the name.
     */
    public Settings get(String name) {
        for(Settings settings : settingsList) {
            if(settings.getName().equals(name)) {
                return settings;
            }
        }

        return null;
    }

    public AgentSettings addFirst(Settings settings) {
        if(settings == null) {
            throw new IllegalArgumentException("illegal null setting provided");
        }
        synchronized (settingsList) {
            removeIfPresent(settings);
            settingsList.add(0, settings);
        }
        return this;
    }

    public AgentSettings addLast(Settings settings) {
        if(settings == null) {
            throw new IllegalArgumentException("illegal null setting provided");
        }
        synchronized (settingsList) {
            removeIfPresent(settings);
            settingsList.add(settings);
        }
        return this;
    }

    public int size() {
        return settingsList.size();
    }

    /**
     * Returns right after the removal, because continuing the for-each over a list it just changed
     * could throw ConcurrentModificationException. There is at most one match, since every add
     * removes a same-named layer first.
     */
    private void removeIfPresent(Settings settingsToRemove) {
        for(Settings settings : settingsList) {
            if(settings.getName().equals(settingsToRemove.getName())) {
                settingsList.remove(settings);
                return;
            }
        }
    }

    public String getProperty(String key) {
        for(Settings settings : this) {
            String value = settings.getValue(key);
            if(value != null) {
                return value;
            }
        }

        return null;
    }
}
