// "\u7f51\u9875" is 网页 and "\u7ebf\u8def1" is 线路1.
function parse(url) {
    var items;
    if (url.indexOf("jshtml://") === 0) {
        items = [url.substring(9) + "#\u7f51\u9875"];
    } else if (url.indexOf("http") === 0) {
        items = [url + "#\u7ebf\u8def1"];
    } else {
        return "";
    }
    return JSON.stringify(items);
}
