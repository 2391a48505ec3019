/*
 * Shows an HTML tag picker from the add_tags assets and returns the chosen tags to the caller.
 * onCreate parses the incoming "tags" extra into a map keyed by lowercased name and builds a
 * start-up script from built-in tag and colour tables. It hands that script and a JsBridge to the
 * base activity, which loads the page and runs the script. Page events call the bridge, which
 * updates both the map and the page's selectedTags array. onFinish then serializes the map back
 * into the result intent.
 */
package com.belroria.blue.webview;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.belroria.blue.R;
import com.belroria.blue.base.model.Tag;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ThemeSettings;

/**
 * Add Label Component
 * */
public class AddTagsComponent extends ComponentActivity{

    /**
     * Created in onCreate before loadTags runs, because loadTags parses through it.
     */
    public Gson jsonHelper;
    /**
     * The current selection. Keys are lowercased names, so tags whose names differ only in case
     * share one entry and the last one stored wins.
     */
    public Map<String, Tag> tagsByName;
    /**
     * Stays false unless the launching intent carries "single_view". It is passed back unchanged
     * in the result.
     */
    public boolean singleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String jsonTags = getIntent().getStringExtra("tags");
        jsonHelper = new Gson();
        // The map must be filled before the page can call onSelect or onRemove, which write to it.
        loadTags(jsonTags);

        // These setters must run before super.onCreate, which inflates layoutRes and loads the
        // page from assetDir with this bridge.
        super.setAssetDir("add_tags");
        super.setJsInterface(new JsBridge(this));
        super.setInitScript(buildInitScript());
        super.setLayoutRes(R.layout.web_view_dialog_page);
        super.onCreate(savedInstanceState);
        // Read after super.onCreate. This line also runs when the base class has already called
        // finish for a restored state.
        if(getIntent().hasExtra("single_view")) {
            singleView = getIntent().getBooleanExtra("single_view",false);
        }
    }

    /**
     * Builds one JavaScript string that configures window.sharedMailTags, binds the native
     * callbacks, and finally calls init(). If any of the embedded JSON fails to parse, the whole
     * script is dropped and an empty string is returned.
     */
    public String buildInitScript(){
        StringBuilder script = newBuilder();

        String theme = ThemeSettings.getInstance().darkTheme ? "dark" : "light";
        JSONObject jsons = new JSONObject();
        try {
            String selectedTags = getIntent().getStringExtra("tags");
            // This table uses strict JSON syntax and is assigned to sharedMailTags.tags.
            JSONObject allTags = new JSONObject("{\n" +
                    "  \"Important\": {\n" +
                    "    \"name\": \"Important\",\n" +
                    "    \"color\": \"#FB5E52\"\n" +
                    "  },\n" +
                    "  \"Critical\": {\n" +
                    "    \"name\": \"Critical\",\n" +
                    "    \"color\": \"#000000\"\n" +
                    "  },\n" +
                    "  \"In Progress\": {\n" +
                    "    \"name\": \"In Progress\",\n" +
                    "    \"color\": \"#008CCD\"\n" +
                    "  },\n" +
                    "  \"Completed\": {\n" +
                    "    \"name\": \"Completed\",\n" +
                    "    \"color\": \"#45CA00\"\n" +
                    "  },\n" +
                    "  \"Discussion\": {\n" +
                    "    \"name\": \"Discussion\",\n" +
                    "    \"color\": \"#B848E5\"\n" +
                    "  },\n" +
                    "  \"Low Priority\": {\n" +
                    "    \"name\": \"Low Priority\",\n" +
                    "    \"color\": \"#606060\"\n" +
                    "  }\n" +
                    "}");
            // Unlike the table above, this text has unquoted keys, single-quoted values and line
            // comments. It depends on the lenient org.json parser, and any JSONException falls
            // through to the empty-script return.
            JSONObject predefinedTags = new JSONObject("{\n" +
                    "    Important: {\n" +
                    "        name: 'Important',\n" +
                    "        color: '#FB5E52' // red\n" +
                    "    },\n" +
                    "    Critical: {\n" +
                    "        name: 'Critical',\n" +
                    "        color: '#000000'\n" +
                    "    },\n" +
                    "    'In Progress': {\n" +
                    "        name: 'In Progress',\n" +
                    "        color: '#008CCD' // blue\n" +
                    "    },\n" +
                    "    Completed: {\n" +
                    "        name: 'Completed',\n" +
                    "        color: '#45CA00' // green\n" +
                    "    },\n" +
                    "    Discussion: {\n" +
                    "        name: 'Discussion',\n" +
                    "        color: '#B848E5' // purple\n" +
                    "    },\n" +
                    "    'Low Priority': {\n" +
                    "        name: 'Low Priority',\n" +
                    "        color: '#606060' // gray\n" +
                    "    }\n" +
                    "}");
            JSONArray customColors = new JSONArray(" [\n" +
                    "    {\n" +
                    "        hex: '#4B0082',\n" +
                    "        name: 'Indigo'\n" +
                    "    },\n" +
                    "    {\n" +
                    "        hex: '#008080',\n" +
                    "        name: 'Teal'\n" +
                    "    },\n" +
                    "    {\n" +
                    "        hex: '#FF00FF',\n" +
                    "        name: 'Fuchsia'\n" +
                    "    },\n" +
                    "    {\n" +
                    "        hex: '#CC6600',\n" +
                    "        name: 'Sedona'\n" +
                    "    },\n" +
                    "    {\n" +
                    "        hex: '#808000',\n" +
                    "        name: 'Olive'\n" +
                    "    },\n" +
                    "    {\n" +
                    "        hex: '#800000',\n" +
                    "        name: 'Maroon'\n" +
                    "    },\n" +
                    "    {\n" +
                    "        hex: '#7F462C',\n" +
                    "        name: 'Sepia'\n" +
                    "    },\n" +
                    "    {\n" +
                    "        hex: '#E238EC',\n" +
                    "        name: 'Crimson'\n" +
                    "    }\n" +
                    "]");

            // The two tables are grouped under the keys the page reads from
            // sharedMailTags.constants.
            jsons.put("MAIL_TAGS",predefinedTags);
            jsons.put("PREDEFINED_TAGS_CUSTOM_COLORS",customColors);
            script.append("window.sharedMailTags.theme = \"" + theme +"\";");
            script.append("window.sharedMailTags.initiated = true;");
            script.append("window.sharedMailTags.isMiniMode = true;");
            script.append("window.sharedMailTags.showMenuDirectly = true;");
            script.append("window.sharedMailTags.showAddCustomTag = true;");
            // JSONObject.toString produces a JSON literal, which is valid JavaScript when
            // concatenated into the script.
            script.append("window.sharedMailTags.constants = "+jsons+";");
            script.append("window.sharedMailTags.tags = "+allTags+";");
            // The raw intent extra is inserted as script text. The page calls some and push on it,
            // so the extra must be a JSON array, and a missing extra becomes the literal null.
            script.append("window.sharedMailTags.selectedTags = "+selectedTags+";");
            script.append("window.sharedMailTags.translationsObject = "+buildTranslations()+";");

            // Selection events reach Java as a JSON string, because the bridge takes only simple
            // argument types.
            script.append("window.native.get.onSelect = (data)=>{AndroidInterface.onSelect(JSON.stringify(data))};");
            script.append("window.native.get.onRemove = (data)=>{AndroidInterface.onRemove(JSON.stringify(data))};");

            // With dataParameter false, each binding becomes a no-argument call into the
            // AndroidInterface method of the same name.
            appendNativeBinding(ComponentActivity.RequestMethod.GET, script, "addNewTag", false);
            appendNativeBinding(ComponentActivity.RequestMethod.GET, script, "onFinish", false);
            appendNativeBinding(ComponentActivity.RequestMethod.GET, script, "removeCustomTag", false);
            appendNativeBinding(ComponentActivity.RequestMethod.GET, script, "updateOptions", false);

            // Comes last so the page starts only after every field and callback above is in place.
            script.append("window.sharedMailTags.init();");
            return script.toString();
        } catch (JSONException e) {
            // Returning an empty string means the base class skips injection, since it only
            // injects a non-empty init script.
            return newBuilder().toString();
        }
    }

    /**
     * Maps the method to a JavaScript namespace and appends one arrow-function binding. For
     * example, GET with "onFinish" and false appends window.native.get.onFinish =
     * ()=>{AndroidInterface.onFinish()};. It returns the same builder so calls can be chained.
     */
    public StringBuilder appendNativeBinding(ComponentActivity.RequestMethod method, StringBuilder script, String name , boolean dataParameter){
        String nativeMethod = "window.";
        switch (method){
            case GET:
                nativeMethod = "window.native.get.";
                break;
            case NONE:
                nativeMethod = "window.";
                break;
            case POST:
                nativeMethod = "window.native.post.";
                break;
        }
        if(dataParameter){
            // The page's argument is passed through JSON.stringify, so the matching Java method
            // must take a single String.
            script.append(nativeMethod+name+" = (data)=>{AndroidInterface."+name+"(JSON.stringify(data))};");
        }else {
            script.append(nativeMethod+name+" = ()=>{AndroidInterface."+name+"()};");
        }

        return script;
    }

    /**
     * Returns a one-entry object. The catch returns null, which would appear as null in the
     * script.
     */
    public final JSONObject buildTranslations(){
        try {
            return new JSONObject().put("a","b");
        } catch (JSONException e) {
            return null;
        }
    }


    /**
     * Registered as AndroidInterface. Its annotated methods are called from JavaScript on the
     * WebView's bridge thread, not the UI thread.
     */
    public class JsBridge{
        public AddTagsComponent owner;
        public JsBridge(AddTagsComponent owner){
            this.owner = owner;
        }


        @android.webkit.JavascriptInterface
        public void removeCustomTag() {
            Toast.makeText(owner, "removeCustomTag",Toast.LENGTH_SHORT).show();
        }

        @android.webkit.JavascriptInterface
        public void addNewTag() {
            Toast.makeText(owner, "addNewTag",Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void updateOptions() {
            Toast.makeText(owner, "updateOptions mweb is null" + (owner.webView == null),Toast.LENGTH_SHORT).show();
        }

        /**
         * Expects a JSON object with name and color. Missing fields become empty strings through
         * optString.
         */
        @JavascriptInterface
        public void onSelect(String tag) {
            StringBuilder script = new StringBuilder();
            try {
                JSONObject obj = new JSONObject(tag);
                String color = obj.optString("color");
                String name = obj.optString("name");
                // JSONObject.quote escapes the name into a JavaScript string literal. The some
                // check keeps the page's array free of duplicate names.
                script.append("if(!window.sharedMailTags.selectedTags.some(e => e.name === "+JSONObject.quote(name)+")){window.sharedMailTags.selectedTags.push("+obj+")};");

                Tag selected = new Tag(0,name,color);
                // The stored tag always gets id 0, whatever id the page may have held.
                tagsByName.put(selected.getName().toLowerCase(),selected);
                // Goes through the base class's evaluateJavascript, which moves the call to the UI
                // thread.
                evaluateJavascript(script.toString());
            } catch (Exception e) {

            }
            // Shown even when parsing failed, because the catch above swallows every exception.
            Toast.makeText(owner, "onSelect "+tag,Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void onRemove(String tag) {
            Toast.makeText(owner, "onRemove "+tag,Toast.LENGTH_SHORT).show();
            StringBuilder script = new StringBuilder();
            try {
                JSONObject obj = new JSONObject(tag);
                String color = obj.optString("color");
                String name = obj.optString("name");

                // The page matches the name exactly, but the map removal below ignores case.
                script.append("window.sharedMailTags.selectedTags = window.sharedMailTags.selectedTags.filter(e => e.name !== "+JSONObject.quote(name)+");");

                Tag removed = new Tag(0,name,color);
                tagsByName.remove(removed.getName().toLowerCase());
                evaluateJavascript(script.toString());
            } catch (Exception e) {

            }

        }

        /**
         * Builds the activity result and closes. finish is called even if building the result
         * throws, and in that case no result is set.
         */
        @JavascriptInterface
        public void onFinish() {
            try {
                Intent in = new Intent();

                // Values come out of a HashMap, so their order in the returned array is not fixed.
                Tag[] list = tagsByName.values().toArray(new Tag[0]);
                Gson serializer = new Gson();
                in.putExtra("tags",serializer.toJson(list,Tag[].class));
                in.putExtra("single_view",singleView);
                setResult(RESULT_OK,in);
            } catch (Exception e) {
            }

            owner.finish();
        }


    }


    /**
     * Parses a JSON array of Tag objects. A null string makes Gson return null, and malformed text
     * makes it throw. In both cases the catch leaves an empty map, so the picker starts with
     * nothing selected.
     */
    public final void loadTags(String tagsString){
        try {
            tagsByName = new HashMap<>();
            Tag[] list = jsonHelper.fromJson(tagsString, Tag[].class);
            // Duplicate names that differ only in case collapse to the later entry.
            for(int i=0;i < list.length;i++){
                tagsByName.put(list[i].getName().toLowerCase(),list[i]);
            }
        } catch (Exception e) {
            tagsByName = new HashMap<>();
        }

    }



}
