package app.url;

public interface Parser<I,O,E extends Exception> {

    public O parse(I url) throws E;

}
