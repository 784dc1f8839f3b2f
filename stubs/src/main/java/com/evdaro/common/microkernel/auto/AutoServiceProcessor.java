/*
 * Stand-in for the registration behind the evdaro common library's @AutoService: writes
 * META-INF/services/<spi> naming each annotated class, so ServiceLoader finds it.
 */
package com.evdaro.common.microkernel.auto;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.MirroredTypeException;
import javax.lang.model.util.Elements;
import javax.tools.StandardLocation;

@SupportedAnnotationTypes("com.evdaro.common.microkernel.auto.AutoService")
public class AutoServiceProcessor extends AbstractProcessor {

    private final Map<String, Set<String>> services = new TreeMap<>();

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round) {
        Elements elements = processingEnv.getElementUtils();
        for (Element element : round.getElementsAnnotatedWith(AutoService.class)) {
            String spi;
            try {
                spi = element.getAnnotation(AutoService.class).spi().getName();
            } catch (MirroredTypeException e) {
                spi = elements.getBinaryName((TypeElement) processingEnv.getTypeUtils().asElement(e.getTypeMirror())).toString();
            }
            services.computeIfAbsent(spi, key -> new TreeSet<>()).add(elements.getBinaryName((TypeElement) element).toString());
        }
        if (round.processingOver()) {
            services.forEach(this::write);
        }
        return true;
    }

    private void write(String spi, Set<String> implementations) {
        try (Writer writer = processingEnv.getFiler()
                .createResource(StandardLocation.CLASS_OUTPUT, "", "META-INF/services/" + spi).openWriter()) {
            for (String implementation : implementations) {
                writer.write(implementation + "\n");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
