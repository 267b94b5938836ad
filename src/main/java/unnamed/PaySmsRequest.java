/*
 * Requests a pay-SMS description page from the server and turns the XML reply into a map keyed by
 * TejiBuyDescriptionDialog.dataIDS, which goes to every registered callback. The constructor
 * captures the user's area, carrier and an SMS config version, and setFeeId should run before
 * request so the fee id reaches the URL. request acquires an instance id for this object and sends
 * the formatted URL through MiddlewareProxy. The reply arrives in receive, which only reaches
 * listeners added before then.
 */
package unnamed;

import android.util.TimeFormatException;

import com.evtanix.android.component.TejiBuyDescriptionDialog;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PaySmsRequest implements DataChannel {
    /**
     * Host and url lines are separated by CRLF. The four %s slots take, in order, fee id, mobile
     * area, carrier and SMS config version.
     */
    private String urlTemplate = "host=" + "info_pay_sms" + "\r\n" + "url=" + "info_pay_sms.php"
            + "?reqtype=info_pay_sms" + "&fee_id=%s" + "&ckmobile_area=%s" + "&ckmobile_sp=%s"
            + "&smsconfver=%s" + "&platform=gphone";
    /**
     * Created lazily, so it stays null until the first non-null callback is added.
     */
    private ArrayList<Callback> listeners;
    private String feeId;
    private String area;
    private String carrier;
    private String mobile;
    private String smsConfigVersion;

    public PaySmsRequest() {
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null) {
            area = userInfo.getArea();
            carrier = userInfo.getCarrier();
            mobile = userInfo.getMobile();
            if (mobile != null) {
                mobile.trim();
            }
        }
        // The config version is read only when a UI manager exists; otherwise it stays null.
        if (MiddlewareProxy.getUiManager() != null) {
            smsConfigVersion = MiddlewareProxy.getHangqingConfigManager().getConfig("smsconfver");
        }
        // A missing or empty area becomes "default" and a missing carrier becomes "other", so
        // those slots always get a value.
        if (area == null || area.equals("")) {
            area = "default";
        }

        if (carrier == null || carrier.equals("")) {
            carrier = "other";
        }
    }

    @Override
    public void receive(ServerMessage response) {
        // Responses of any other type are ignored silently and no callback fires.
        if (response instanceof BinaryResponse) {
            // These defaults go to listeners unchanged when the XML leaves out the matching
            // element.
            int metaVercode = 0;
            int expireDays = 0;
            int goTo = 0;
            String title = null;
            String text = null;
            ByteArrayInputStream stream = new ByteArrayInputStream(((BinaryResponse) response).getData());
            InputStreamReader reader = new InputStreamReader(stream);
            // Holds the most recent text event and is consumed at the end tags of title, text and
            // button. An element with no text of its own therefore takes whatever text came just
            // before its end tag.
            String template = "";
            Vector<String> buttonValues = new Vector<String>();
            Vector<String> buttonTypes = new Vector<String>();
            Vector<String> buttonEssays = new Vector<String>();
            Vector<String> buttonInfoList = new Vector<String>();
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(reader);
                int type = parser.getEventType();
                buttonTypes.removeAllElements();
                buttonValues.removeAllElements();
                while (type != XmlPullParser.END_DOCUMENT) {
                    switch (type) {
                        case XmlPullParser.START_DOCUMENT: {
                            break;
                        }
                        case XmlPullParser.START_TAG: {
                            String eleName = parser.getName();
                            if (eleName.toLowerCase().equals("meta")) {
                                int count = parser.getAttributeCount();
                                // A meta with one attribute only counts when that attribute is
                                // named goto.
                                if (count == 1) {
                                    if ("goto".equals(parser.getAttributeName(0))) {
                                        goTo = Integer.parseInt(parser.getAttributeValue(0));
                                    }
                                } else if (count == 2) {
                                    // With two attributes, the first value is the key and the
                                    // second the value, and attribute names are not checked. For
                                    // example, values "expire_days" and "7" set expireDays to 7,
                                    // while reversed order matches nothing.
                                    String[] meta = new String[count];
                                    for (int i = 0; i < count; ++i) {
                                        meta[i] = parser.getAttributeValue(i);
                                    }

                                    if (meta != null && meta.length == 2) {
                                        if ("page_vercode".equals(meta[0])) {
                                            metaVercode = Integer.parseInt(meta[1]);
                                        } else if ("expire_days".equals(meta[0])) {
                                            expireDays = Integer.parseInt(meta[1]);
                                        } else if ("goto".equals(meta[0])) {
                                            goTo = Integer.parseInt(meta[1]);
                                        }
                                    }
                                }
                            } else if (eleName.toLowerCase().equals("button")) {
                                int count = parser.getAttributeCount();
                                // A button with a single href attribute adds to buttonValues. A
                                // button with two attributes routes cmd to buttonInfoList and
                                // number to buttonEssays, so these lists can differ in length from
                                // buttonTypes.
                                if (count == 1 && "href"
                                        .equals(parser.getAttributeName(0))) {
                                    buttonValues.addElement(parser.getAttributeValue(0));
                                }

                                if (count == 2) {
                                    for (int i = 0; i < count; ++i) {
                                        String name = parser.getAttributeName(i);
                                        if ("cmd".equals(name)) {
                                            buttonInfoList.add(parser.getAttributeValue(i));
                                        } else if ("number".equals(name)) {
                                            buttonEssays.add(parser.getAttributeValue(i));
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case XmlPullParser.TEXT: {
                            template = parser.getText();
                            break;
                        }
                        case XmlPullParser.END_TAG: {
                            String eleName = parser.getName();
                            if (eleName.toLowerCase().equals("title")) {
                                title = template;
                            } else if (eleName.toLowerCase().equals("text")) {
                                // When a user name is known, the text goes through
                                // HexinUtils.formatString with that name; otherwise the raw text
                                // is kept.
                                if (MiddlewareProxy.getUserInfo() != null
                                        && MiddlewareProxy.getUserInfo().getUserName() != null) {
                                    text = HexinUtils.formatString(
                                            template, MiddlewareProxy.getUserInfo().getUserName());
                                } else {
                                    text = template;
                                }
                            } else if (eleName.toLowerCase().equals("button")) {
                                // Every closing button tag adds one entry here, whatever its
                                // attributes were.
                                buttonTypes.addElement(template);
                            }
                            break;
                        }
                    }

                    type = parser.next();
                }

                // Slots 0–9 of dataIDS hold the parsed fields in a fixed order, and slot 9 echoes
                // the fee id this request used. Every listener receives the same map instance.
                HashMap<Integer, Object> data = new HashMap<Integer, Object>();
                data.put(TejiBuyDescriptionDialog.dataIDS[0], metaVercode);
                data.put(TejiBuyDescriptionDialog.dataIDS[1], expireDays);
                data.put(TejiBuyDescriptionDialog.dataIDS[2], goTo);
                data.put(TejiBuyDescriptionDialog.dataIDS[3], title);
                data.put(TejiBuyDescriptionDialog.dataIDS[4], text);
                data.put(TejiBuyDescriptionDialog.dataIDS[5], buttonValues);
                data.put(TejiBuyDescriptionDialog.dataIDS[6], buttonTypes);
                data.put(TejiBuyDescriptionDialog.dataIDS[7], buttonInfoList);
                data.put(TejiBuyDescriptionDialog.dataIDS[8], buttonEssays);
                data.put(TejiBuyDescriptionDialog.dataIDS[9], feeId);
                if (listeners != null) {
                    for (Callback item : listeners) {
                        item.onDataReceived(data);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (TimeFormatException e) {
                e.printStackTrace();
            } finally {
                // Closes the reader before its underlying stream; a failure while closing is only
                // printed.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void request() {
        // If acquiring an id fails, the id stays -1 and the request is still sent.
        int instanceId = -1;
        try {
            instanceId = InstanceIdManager.acquireInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        MiddlewareProxy.request(
                4205, 1101, instanceId, buildRequestUrl());
    }

    // Fills the template's placeholders one after another.
    private String buildRequestUrl() {
        // The nesting order of fee id, area, carrier and config version matches the order of the
        // template's slots.
        return HexinUtils.formatString(HexinUtils
                .formatString(HexinUtils.formatString(
                        HexinUtils.formatString(urlTemplate, feeId), area),
                        carrier), smsConfigVersion);
    }

    /**
     * Set this before request so the fee id appears in both the URL and slot 9 of the reply map.
     */
    public void setFeeId(String id) {
        feeId = id;
    }

    /**
     * Null callbacks are ignored. Adding the same callback twice makes it run twice per reply.
     */
    public void addListener(Callback callback) {
        if (callback != null) {
            if (listeners == null) {
                listeners = new ArrayList<Callback>();
            }
            listeners.add(callback);
        }
    }

    /**
     * Receives the map built in receive, keyed by TejiBuyDescriptionDialog.dataIDS.
     */
    public interface Callback {
        void onDataReceived(HashMap<Integer, Object> data);
    }
}
