package pl.evtario.orange.pierwszapomoc.quiz;

/**
 * A question from quiz.json, read by QuestionsParser; no field of it is used yet.
 */
public class QuizQuestion {
}
