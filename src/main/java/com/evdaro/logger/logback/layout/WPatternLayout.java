/*
 * Wraps logback PatternLayout so that one configured pattern, or if none an environment-specific
 * default, formats each event. start() builds started child layouts from this layout's context,
 * headers, footers and post-compile processor, so settings must be applied before start().
 * doLayout() uses the custom layout when it exists. Otherwise includeLocation picks the
 * line-numbered BETA layout when true or the PROD layout when false. An unset flag falls back to
 * the current environment.
 */
package com.evdaro.logger.logback.layout;

import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.pattern.EnsureExceptionHandling;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.LayoutBase;
import ch.qos.logback.core.pattern.PostCompileProcessor;

import com.evdaro.framework.core.domain.enums.Environment;
import com.evdaro.logger.logback.WLoggingEnvironmentSupport;

import java.util.HashMap;
import java.util.Map;

public class WPatternLayout extends LayoutBase<ILoggingEvent> {

    /**
     * Holds the three default layouts and is used only when no custom pattern was configured.
     */
    private final Map<Environment,PatternLayout> delegates=new HashMap<>(3);

    private boolean outputPatternAsHeader = false;
    private String pattern;
    private Boolean includeLocation;
    private PostCompileProcessor<ILoggingEvent> postCompileProcessor = new EnsureExceptionHandling();
    /**
     * When non-null, this bypasses the environment and includeLocation selection entirely.
     */
    private PatternLayout delegate;

    public void setOutputPatternAsHeader(boolean outputPatternAsHeader) {
        this.outputPatternAsHeader = outputPatternAsHeader;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setPostCompileProcessor(PostCompileProcessor<ILoggingEvent> postCompileProcessor) {
        this.postCompileProcessor = postCompileProcessor;
    }

    public void setIncludeLocation(Boolean includeLocation) {
        this.includeLocation = includeLocation;
    }

    /**
     * Values are read at call time, so later changes to this layout's headers, footers or
     * processor do not reach the child.
     */
    private PatternLayout createPatternLayout(String pattern){
        PatternLayout patternLayout = new PatternLayout();
        patternLayout.setContext(getContext());
        patternLayout.setFileFooter(getFileFooter());
        patternLayout.setFileHeader(getFileHeader());
        patternLayout.setOutputPatternAsHeader(this.outputPatternAsHeader);
        patternLayout.setPattern(pattern);
        patternLayout.setPresentationFooter(getPresentationFooter());
        patternLayout.setPresentationHeader(getPresentationHeader());
        patternLayout.setPostCompileProcessor(postCompileProcessor);
        patternLayout.start();
        return patternLayout;
    }

    @Override
    public void start() {
        // With no pattern, DEV and BETA print the logger name up to 36 characters plus the line
        // number (%L). PROD abbreviates every package to one letter (%c{1}, e.g. c.e.e.ExampleApp)
        // and prints no line number.
        if(this.pattern==null||this.pattern.length()==0){
            // %L needs caller data, which logback derives from a stack trace for each event, so
            // the DEV and BETA defaults cost more per line than PROD.
            delegates.put(Environment.DEV,createPatternLayout("%d %p tracer[%X{tracer}] [%t] %c{36}:%L - %msg%n"));
            delegates.put(Environment.BETA,createPatternLayout("%d %p tracer[%X{tracer}] [%t] %c{36}:%L - %msg%n"));
            delegates.put(Environment.PROD,createPatternLayout("%d %p tracer[%X{tracer}] [%t] %c{1} - %msg%n"));
        }else {
            delegate = createPatternLayout(pattern);
        }
    }

    @Override
    public String doLayout(ILoggingEvent event) {
        if(delegate!=null){
            return delegate.doLayout(event);
        }
        PatternLayout patternLayout;
        // Setting includeLocation overrides the environment: true gives line numbers even in PROD,
        // and false drops them even in DEV.
        if(includeLocation==null){
            patternLayout = delegates.get(WLoggingEnvironmentSupport.getEnvironment());
        }else{
            if(includeLocation){
                patternLayout =delegates.get(Environment.BETA);
            }else{
                patternLayout =delegates.get(Environment.PROD);
            }
        }
        return patternLayout.doLayout(event);
    }
}
