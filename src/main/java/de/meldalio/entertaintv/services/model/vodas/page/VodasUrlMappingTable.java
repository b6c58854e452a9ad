/*
 * Holds three URL mapping lists read from content: URL to URL, URL to document group, and URL to
 * id. They are exposed as-is through getters and joined for printing by toString.
 */
package de.meldalio.entertaintv.services.model.vodas.page;

import de.meldalio.entertaintv.services.model.vodas.page.urlMappingTable.Url2UrlMap;
import de.meldalio.entertaintv.services.model.vodas.page.urlMappingTable.UrlDocumentGroupMap;
import de.meldalio.entertaintv.services.model.vodas.page.urlMappingTable.UrlIdMap;

import java.util.List;

import jsonpath.JsonPaths;

public class VodasUrlMappingTable extends VodasPage
{
    private static final long serialVersionUID = -3600241378637456063L;

    @JsonPaths.Path("content/url2UrlMap")
    private List<Url2UrlMap> url2UrlMapList;
    @JsonPaths.Path("content/urlDocumentGroupMap")
    private List<UrlDocumentGroupMap> urlDocumentGroupMapList;
    @JsonPaths.Path("content/urlIdMap")
    private List<UrlIdMap> urlIdMapList;

    public List<Url2UrlMap> getUrl2UrlMapList()
    {
        return url2UrlMapList;
    }

    public List<UrlDocumentGroupMap> getUrlDocumentGroupMapList()
    {
        return urlDocumentGroupMapList;
    }

    public List<UrlIdMap> getUrlIdMapList()
    {
        return urlIdMapList;
    }

    @Override
    public String toString()
    {
        // Each list is printed after a \r\n in the order URL-to-URL, id, then document group,
        // which differs from the field order; null lists print as null.
        return "VodasUrlMappingTable{" +
                "url2UrlMapList=\r\n" + url2UrlMapList +
                ", urlIdMapList='\r\n" + urlIdMapList +
                ", urlDocumentGroupMapList=\r\n" + urlDocumentGroupMapList +
                '}';
    }
}
