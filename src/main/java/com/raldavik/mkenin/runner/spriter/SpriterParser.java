package com.raldavik.mkenin.runner.spriter;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads a Spriter (SCML) file: its folders' image files, and its entities' animations with their
 * mainline and object timelines. Bones are not read. A stream that is no SCML makes parse() throw.
 */
public class SpriterParser {
    private final InputStream input;

    public SpriterParser(InputStream input) {
        this.input = input;
    }

    /**
     * For an encrypted file: the caller hands the stream over already decoded (read through
     * EncryptedFileHandle), so the key is left unused here.
     */
    public SpriterParser(InputStream input, int key) {
        this(input);
    }

    /**
     * The folders are read before the entities so that every key can find its file by folder and
     * file id. Each animation must have a mainline element. The name and length attributes have no
     * default, so if either is missing the parse throws.
     */
    public SpriterData parse() {
        Element root = new XmlReader().parse(input);
        SpriterData data = new SpriterData();
        // A key's object names its image by folder and file id.
        HashMap<String, Element> files = new HashMap<>();
        for (Element folder : root.getChildrenByName("folder")) {
            for (Element file : folder.getChildrenByName("file")) {
                // The map key joins the two ids, so folder 0 with file 3 gives "0/3". data.files
                // keeps every name in document order, duplicates included.
                files.put(folder.get("id") + "/" + file.get("id"), file);
                data.files.add(file.get("name"));
            }
        }
        for (Element entityElement : root.getChildrenByName("entity")) {
            SpriterData.Entity entity = new SpriterData.Entity();
            // An entity without a name gets "", while an animation without a name throws.
            entity.name = entityElement.get("name", "");
            for (Element animationElement : entityElement.getChildrenByName("animation")) {
                SpriterData.Animation animation = new SpriterData.Animation();
                animation.name = animationElement.get("name");
                animation.length = animationElement.getIntAttribute("length");
                for (Element keyElement : animationElement.getChildByName("mainline").getChildrenByName("key")) {
                    SpriterData.MainlineKey key = new SpriterData.MainlineKey();
                    key.time = keyElement.getIntAttribute("time", 0);
                    Array<Element> refs = keyElement.getChildrenByName("object_ref");
                    // There is one entry per object_ref, in the order listed: the index of the
                    // timeline that the object_ref names.
                    key.timelines = new int[refs.size];
                    for (int i = 0; i < refs.size; i++) key.timelines[i] = refs.get(i).getIntAttribute("timeline");
                    animation.mainline.add(key);
                }
                // Timelines are kept in document order and their id attribute is not read, so a
                // mainline's timeline index is a position in this list.
                for (Element timelineElement : animationElement.getChildrenByName("timeline")) {
                    Timeline timeline = new Timeline();
                    for (Element keyElement : timelineElement.getChildrenByName("key")) {
                        timeline.keys.add(parseKey(keyElement, files));
                    }
                    animation.timelines.add(timeline);
                }
                entity.animations.add(animation);
            }
            data.entities.add(entity);
        }
        return data;
    }

    /**
     * A key without a time is at 0, and one without a spin turns counter-clockwise. Its object
     * must name a folder and file that were read above.
     */
    private Timeline.Key parseKey(Element keyElement, HashMap<String, Element> files) {
        Timeline.Key key = new Timeline.Key();
        key.time = keyElement.getIntAttribute("time", 0);
        key.spin = keyElement.getIntAttribute("spin", 1);
        Element object = keyElement.getChildByName("object");
        Element file = files.get(object.get("folder") + "/" + object.get("file"));
        Timeline.Key.ObjectInfo info = key.object = new Timeline.Key.ObjectInfo();
        info.ref = file.get("name");
        info.position.x = object.getFloatAttribute("x", 0);
        info.position.y = object.getFloatAttribute("y", 0);
        info.angle = object.getFloatAttribute("angle", 0);
        info.scale.x = object.getFloatAttribute("scale_x", 1);
        info.scale.y = object.getFloatAttribute("scale_y", 1);
        // Without a pivot of its own, an object takes its file's, whose default is the top-left corner.
        info.pivot.x = object.getFloatAttribute("pivot_x", file.getFloatAttribute("pivot_x", 0));
        info.pivot.y = object.getFloatAttribute("pivot_y", file.getFloatAttribute("pivot_y", 1));
        // "a" is the alpha; without it the object is opaque.
        info.alpha = object.getFloatAttribute("a", 1);
        return key;
    }
}
