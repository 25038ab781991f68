/*
 * Stand-in for the Grails annotation that marks a class as a persistent record. Here it only gives
 * the class a Long `id` property, null until something sets it; nothing is stored.
 */
package grails.persistence

import org.codehaus.groovy.ast.ASTNode
import org.codehaus.groovy.ast.ClassHelper
import org.codehaus.groovy.ast.ClassNode
import org.codehaus.groovy.control.CompilePhase
import org.codehaus.groovy.control.SourceUnit
import org.codehaus.groovy.transform.ASTTransformation
import org.codehaus.groovy.transform.GroovyASTTransformation
import org.codehaus.groovy.transform.GroovyASTTransformationClass

import java.lang.annotation.ElementType
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.lang.annotation.Target
import java.lang.reflect.Modifier

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@GroovyASTTransformationClass('grails.persistence.EntityTransformation')
@interface Entity {
}

@GroovyASTTransformation(phase = CompilePhase.CANONICALIZATION)
class EntityTransformation implements ASTTransformation {
    void visit(ASTNode[] nodes, SourceUnit source) {
        ClassNode record = (ClassNode) nodes[1]
        if (record.getProperty('id') == null) {
            record.addProperty('id', Modifier.PUBLIC, ClassHelper.Long_TYPE, null, null, null)
        }
    }
}
