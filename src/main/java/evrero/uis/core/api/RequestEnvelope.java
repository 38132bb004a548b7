package evrero.uis.core.api;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * The SOAP 1.2 envelope around a request body. The root declares the soap12, xsi and xsd prefixes,
 * and the body is written under its own @Root name ("soap12:Body" for RequestUISBody and the
 * RequestStudent bodies). The body is written by the converter below rather than as an @Element
 * field, because a field of the generic type would also get a class attribute naming the Java
 * type. The converter is honoured because SoapAdapter's Persister uses an AnnotationStrategy.
 */
@Root(name = "soap12:Envelope")
@NamespaceList({
        @Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
        @Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema"),
        @Namespace(prefix = "soap12", reference = "http://www.w3.org/2003/05/soap-envelope")
})
@Convert(RequestEnvelope.BodyWriter.class)
public class RequestEnvelope<E> extends dn.library.utility.task.soap.RequestEnvelope<E> {

    public RequestEnvelope(E body) {
        super(body);
    }

    /**
     * Write-only: requests are sent, never read back as envelopes.
     */
    public static class BodyWriter implements Converter<RequestEnvelope> {
        @Override
        public RequestEnvelope read(InputNode node) {
            throw new UnsupportedOperationException("RequestEnvelope is only written");
        }

        @Override
        public void write(OutputNode node, RequestEnvelope envelope) throws Exception {
            if (envelope.getBody() != null) {
                new Persister().write(envelope.getBody(), node);
            }
        }
    }
}
