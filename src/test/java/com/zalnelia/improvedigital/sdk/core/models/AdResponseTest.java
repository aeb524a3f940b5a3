/*
 * Parses ad server JSON replies through AdResponse and checks the fields each reply type fills and
 * which replies become errors. PRICE holds the price and campaign and creative ids shared by the
 * ad replies. AdData is built from a parsed response to check the values it takes over.
 */
package com.zalnelia.improvedigital.sdk.core.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnelia.improvedigital.sdk.TestSupport;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdResponseTest {
    private static final String PRICE = "\"price\":0.45,\"currency\":\"EUR\",\"cid\":\"c\",\"crid\":\"cr\"";

    @Before
    public void setUp() throws Exception {
        TestSupport.initializedActivity();
    }

    @Test
    public void eachTypeFillsItsFields() {
        AdResponse html = new AdResponse("{\"type\":\"html\",\"adm\":\"<p>\",\"height\":50,\"width\":320,"
                + "\"burl\":\"b\"," + PRICE + "}", 2);
        assertFalse(html.isError);
        assertEquals("<p>", html.adMarkup);
        assertEquals(320, html.width);
        // A delta of 0 means the 0.45 in the JSON must parse to exactly 0.45f.
        assertEquals(0.45f, html.price, 0f);
        assertEquals("cr", new AdData(html).creativeId);

        AdResponse image = new AdResponse("{\"type\":\"image\",\"adm\":\"u\",\"clickUrl\":\"c\",\"height\":50,"
                + "\"width\":320,\"imageHeight\":100,\"imageWidth\":640,\"burl\":\"b\"," + PRICE + "}", 3);
        assertEquals("c", image.clickUrl);
        assertEquals(640, image.imageWidth);

        AdResponse vast = new AdResponse("{\"type\":\"vast\",\"adm\":\"<VAST/>\",\"height\":1,\"width\":1,"
                + PRICE + ",\"videoCloseButton\":true}", 4);
        assertFalse(vast.isError);
        assertTrue(new AdData(vast).videoCloseButton);
        // The vast reply has no burl and still parses, leaving burl null, whereas the html reply
        // without burl further down is an InvalidResponse.
        assertEquals(null, vast.burl);
    }

    @Test
    public void errorRepliesMissingFieldsAndBodiesThatAreNotJsonAreErrors() {
        assertEquals(ErrorCodes.NoFill,
                new AdResponse("{\"type\":\"error\",\"errorCode\":\"NO_AD\",\"subErrorCode\":\"x\"}", 2).errorCode);
        assertEquals(ErrorCodes.InvalidResponse,
                new AdResponse("{\"type\":\"error\",\"errorCode\":\"OTHER\",\"subErrorCode\":\"x\"}", 2).errorCode);
        assertEquals(ErrorCodes.InvalidResponse,
                new AdResponse("{\"type\":\"error\",\"errorCode\":\"NO_AD\"}", 2).errorCode);
        assertEquals(ErrorCodes.InvalidResponse,
                new AdResponse("{\"type\":\"html\",\"adm\":\"<p>\",\"height\":50,\"width\":320," + PRICE + "}", 2).errorCode);
        // A height given as a string rather than a number fails the whole reply.
        assertEquals(ErrorCodes.InvalidResponse,
                new AdResponse("{\"type\":\"html\",\"adm\":\"<p>\",\"height\":\"tall\",\"width\":320,"
                        + "\"burl\":\"b\"," + PRICE + "}", 2).errorCode);
        assertEquals(ErrorCodes.InvalidResponse, new AdResponse("{\"adm\":\"<p>\"}", 2).errorCode);
        assertEquals(ErrorCodes.InvalidResponse, new AdResponse("not json", 2).errorCode);

        // An unknown type is not an error: the reply parses, but no markup is filled in.
        AdResponse unknown = new AdResponse("{\"type\":\"native\"}", 2);
        assertFalse(unknown.isError);
        assertEquals(null, unknown.adMarkup);
    }
}
